package com.dalvolor.flux.actions;

import com.dalvolor.flux.stores.BaseRecyclerListStore;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class BaseRecyclerListActionCreator<T> extends ActionsCreator {

    private Subscription subscription;

    /**
     * Loads one page into the store; a new load drops the answer of the one before, so a refresh is
     * not followed by a late page of the old list.
     */
    @SuppressWarnings("unchecked")
    public void loadPage(final int page, final int pageSize, Observable<List<T>> observable) {
        // The store must be a BaseRecyclerListStore; any other store fails the cast.
        final BaseRecyclerListStore<T> listStore = (BaseRecyclerListStore<T>) store;
        // Unsubscribing means the older answer never reaches the store.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = observable.subscribe(new Action1<List<T>>() {
            @Override
            public void call(List<T> list) {
                // page and pageSize are fixed per call, so the store learns which page this answer
                // belongs to.
                listStore.onLoaded(page, list, pageSize);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listStore.onError(throwable);
            }
        });
    }
}
