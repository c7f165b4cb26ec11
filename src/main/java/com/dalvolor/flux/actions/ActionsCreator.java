package com.dalvolor.flux.actions;

import com.dalvolor.flux.stores.Store;

/**
 * Starts the work of a screen and hands its results to the screen's store.
 */
public abstract class ActionsCreator {

    /**
     * Set by the base screen right after it creates the creator, before init runs; null until
     * then.
     */
    protected Store store;

    public void setStore(Store store) {
        this.store = store;
    }
}
