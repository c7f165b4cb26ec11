package com.dalvolor.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.stores.Store;

/**
 * Base of every fragment: inflates the layout, then runs initView and initData once the view exists.
 */
public abstract class BaseFragment<S extends Store, C extends ActionsCreator> extends Fragment
        implements View.OnClickListener, Store.Listener {

    private S store;
    private C actionsCreator;

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before the view exists, so initView and initData already see a wired
        // store and creator.
        if (flux()) {
            store = FluxTypes.create(getClass(), BaseFragment.class, 0);
            actionsCreator = FluxTypes.create(getClass(), BaseFragment.class, 1);
            actionsCreator.setStore(store);
            store.setListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    public void initView(View root) {
    }

    public void initData() {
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

    public String getQueryParameter(String key) {
        // Holds only while the host activity is a BaseActivity; any other host fails the cast.
        return ((BaseActivity) getActivity()).getQueryParameter(key);
    }

    /**
     * Same host rule as getQueryParameter; the activity posts the toast to the main thread.
     */
    public void showToast(String msg) {
        ((BaseActivity) getActivity()).showToast(msg);
    }

    public void startActivity(String uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
