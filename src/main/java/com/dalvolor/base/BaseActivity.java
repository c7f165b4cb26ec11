package com.dalvolor.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.stores.Store;

/**
 * Base of every screen: sets the layout, then runs init, initView and initData in that order.
 */
public abstract class BaseActivity<S extends Store, C extends ActionsCreator> extends AppCompatActivity
        implements View.OnClickListener, Store.Listener {

    private S store;
    private C actionsCreator;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the window is already full screen when the layout is
        // attached.
        if (fullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        onBeforeSetContentLayout();
        setContentView(getLayoutId());
        // Store and creator exist only when flux() is true; otherwise store() and actionsCreator()
        // return null. They are wired before init, initView and initData, so those steps can use
        // them.
        if (flux()) {
            // Index 0 is the S type argument and 1 is C, in the order BaseActivity declares them.
            store = FluxTypes.create(getClass(), BaseActivity.class, 0);
            actionsCreator = FluxTypes.create(getClass(), BaseActivity.class, 1);
            actionsCreator.setStore(store);
            store.setListener(this);
        }
        init(savedInstanceState);
        initView();
        initData();
    }

    protected void onBeforeSetContentLayout() {
    }

    protected void init(Bundle savedInstanceState) {
    }

    public void initView() {
    }

    public void initData() {
    }

    protected View inflateView(int layoutId) {
        // With a null parent, the layout_ attributes of the inflated root are not applied.
        return getLayoutInflater().inflate(layoutId, null);
    }

    protected boolean fullScreen() {
        return false;
    }

    protected boolean flux() {
        return false;
    }

    protected S store() {
        return store;
    }

    protected C actionsCreator() {
        return actionsCreator;
    }

    @Override
    public void onStoreChange(Store.StoreChangeEvent event) {
        updateView(event);
    }

    protected void updateView(Store.StoreChangeEvent event) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A parameter of the link that opened this screen, or null.
     */
    public String getQueryParameter(String key) {
        Uri data = getIntent().getData();
        return data == null ? null : data.getQueryParameter(key);
    }

    /**
     * Posted to the main looper, so this may be called from any thread.
     */
    public void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void startActivity(String uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
