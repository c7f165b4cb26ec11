/*
 * Puts a swipe-to-refresh container into the base class's content area and inflates the subclass's
 * own layout into a stub inside it. A pull re-sends createRequest without calling startLoading, so
 * the current content stays visible. The result comes back through the base updateView, and
 * bindView stops the spinner.
 */
package com.dalvolor.base;

import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;

/**
 * 支持下拉刷新的加载数据fragment
 */
public abstract class BaseLoadWithRefreshFragment<T, S extends BaseLoadDataStore<T>, C extends BaseLoadDataActionCreator<T>> extends BaseLoadDataFragment<T, S, C>
        implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout mSwipeRefreshLayout;
    ViewStub refreshViewStub;
    View refreshContentView;

    @LayoutRes
    @Override
    protected final int getContentLayoutId() {
        return R.layout.fragment_base_load_refresh;
    }

    /**
     * Marked final, and it replaces the base binding. ButterKnife binds the inner layout in
     * initRefreshContentView instead.
     */
    @Override
    public final void initContentView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        refreshViewStub = (ViewStub) view.findViewById(R.id.frag_base_load_refresh_content);
        refreshViewStub.setLayoutResource(getRefreshContentLayoutId());
        refreshContentView = refreshViewStub.inflate();
        initRefreshContentView(refreshContentView);
    }

    protected void initRefreshContentView(View view) {
        ButterKnife.bind(this, view);
    }

    @LayoutRes
    protected abstract int getRefreshContentLayoutId();

    @Override
    public void onRefresh() {
        actionsCreator().loadData(createRequest());
    }

    /**
     * Subclasses that override this must call super, or the refresh spinner keeps running after
     * the data arrives.
     */
    @Override
    protected void bindView(T t) {
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
