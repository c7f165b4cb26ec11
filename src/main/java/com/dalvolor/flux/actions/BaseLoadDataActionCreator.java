package com.dalvolor.flux.actions;

import com.dalvolor.flux.stores.BaseLoadDataStore;

import rx.Observable;
import rx.functions.Action1;

public class BaseLoadDataActionCreator<T> extends ActionsCreator {

    /**
     * The store must be a BaseLoadDataStore; any other store fails the cast. Each call subscribes
     * on its own, and no earlier call is cancelled.
     */
    @SuppressWarnings("unchecked")
    public void loadData(Observable<T> observable) {
        final BaseLoadDataStore<T> dataStore = (BaseLoadDataStore<T>) store;
        // Results reach the store on whatever thread the observable emits on.
        observable.subscribe(new Action1<T>() {
            @Override
            public void call(T t) {
                dataStore.onLoaded(t);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dataStore.onError(throwable);
            }
        });
    }
}
