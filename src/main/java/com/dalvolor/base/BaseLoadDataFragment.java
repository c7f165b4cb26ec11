/*
 * Shows a loading placeholder over a content area, asks the action creator to load the data, then
 * shows either the data or a retry-able error. onViewCreated runs initView, which inflates the
 * subclass's content layout into a stub and binds it, and then initData, which shows the loading
 * state and sends the request from createRequest. The result comes back through updateView. An
 * error switches to the error state, where tapping the empty view reloads. Success hides the
 * placeholder and hands the store's data to bindView.
 */
package com.dalvolor.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.flux.stores.Store;

import rx.Observable;

/**
 * 加载数据fragment 使用FrameLayout作为空布局
 */
public abstract class BaseLoadDataFragment<T, S extends BaseLoadDataStore<T>, C extends BaseLoadDataActionCreator<T>>
        extends BaseFragment<S, C> {

    FrameLayout emptyView;//空布局
    TextView tvErrorMsg;//错误信息
    View progressView;//加载进度条
    ViewStub viewStub;//内容部分
    View contentView;

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_base_load;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        initData();
    }

    @Override
    public final void initView(View view) {
        super.initView(view);
        emptyView = (FrameLayout) view.findViewById(R.id.templet_empty_view);
        tvErrorMsg = (TextView) view.findViewById(R.id.act_templet_empty_tv_msg);
        progressView = view.findViewById(R.id.templet_empty_progress_view);
        viewStub = (ViewStub) view.findViewById(R.id.templet_content_view);
        // The layout must be set before inflate, and a ViewStub can be inflated only once, so this
        // runs a single time per view.
        viewStub.setLayoutResource(getContentLayoutId());
        // After inflation, setVisibility on viewStub is passed on to the inflated view, so the
        // state methods below show and hide contentView through the stub.
        contentView = viewStub.inflate();
        initContentView(contentView);
    }

    protected void initContentView(View view) {
        ButterKnife.bind(this, view);
    }

    @LayoutRes
    protected abstract int getContentLayoutId();

    @Override
    protected boolean flux() {
        return true;
    }

    /**
     * The request goes out right after the placeholder is shown, so the loading state covers the
     * content until updateView runs.
     */
    @Override
    public void initData() {
        super.initData();
        startLoading();
        actionsCreator().loadData(createRequest());
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Events with any code other than 200 are ignored, so the screen stays in whatever state
        // it was in.
        if (event.code == 200) {//更新成功
            if (event.error) { //数据返回错误
                loadError();
            } else {  //正常完成
                endLoading();
                bindView(store().getData());
            }
        }
    }

    /**
     * 开始加载数据
     */
    public void startLoading() {
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        viewStub.setVisibility(View.GONE);
        tvErrorMsg.setVisibility(View.GONE);
    }

    /**
     * 结束数据加载
     */
    public void endLoading() {
        emptyView.setVisibility(View.GONE);
        viewStub.setVisibility(View.VISIBLE);
        tvErrorMsg.setVisibility(View.GONE);
    }

    /**
     * 加载错误
     */
    public void loadError() {
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        viewStub.setVisibility(View.GONE);
        tvErrorMsg.setVisibility(View.VISIBLE);
        // The listener is replaced on each error, so repeated errors still trigger only one reload
        // per tap.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAgain();
            }
        });
    }

    /**
     * 再次加载
     */
    protected void loadAgain() {
        // Same sequence as initData, but without super.initData().
        startLoading();
        actionsCreator().loadData(createRequest());
    }

    /**
     * 绑定数据到view
     */
    protected abstract void bindView(T data);

    /**
     * 创建请求
     *
     * @return 数据请求
     */
    protected abstract Observable<T> createRequest();

}
