package com.dalvolor.flux.stores;

/**
 * The data of one loaded request; each result or error is told with code 200.
 */
public class BaseLoadDataStore<T> extends Store {

    private T data;

    public T getData() {
        return data;
    }

    /**
     * The event is sent after data is set, so listeners read the new value.
     */
    public void onLoaded(T data) {
        this.data = data;
        emitStoreChange(new StoreChangeEvent(200, false));
    }

    /**
     * An error keeps the last data loaded.
     */
    public void onError(Throwable throwable) {
        emitStoreChange(new StoreChangeEvent(200, true));
    }
}
