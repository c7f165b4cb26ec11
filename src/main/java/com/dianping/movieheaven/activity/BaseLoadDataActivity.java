package com.dianping.movieheaven.activity;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.flux.stores.Store;

import rx.Observable;

/**
 * A template screen that loads its data once it opens: loading first, then the content, or the empty
 * message after an error, whose tap loads again.
 */
public abstract class BaseLoadDataActivity<T, S extends BaseLoadDataStore<T>, C extends BaseLoadDataActionCreator<T>>
        extends TempletActivity<S, C> {

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        // The subclass's layout goes into the template's content area.
        setContentLayout(getContentLayoutId());
    }

    @Override
    public void initData() {
        super.initData();
        // The first load starts as soon as the data is set up.
        loadAgain();
    }

    protected void loadAgain() {
        // Loading shows until the store answers.
        showLoading();
        actionsCreator().loadData(createRequest());
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Only events with code 200 change the screen; others are left to the parent.
        if (event.code == 200) {
            if (event.error) {
                // After an error the empty message shows; tapping it loads again.
                showEmpty();
            } else {
                showContent();
                bindView(store().getData());
            }
        }
    }

    @Override
    protected void onEmptyClick() {
        loadAgain();
    }

    protected abstract int getContentLayoutId();

    protected abstract void bindView(T data);

    protected abstract Observable<T> createRequest();
}
