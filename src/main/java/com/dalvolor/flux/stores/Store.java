package com.dalvolor.flux.stores;

/**
 * Holds a screen's data and tells its one listener when it changes.
 */
public abstract class Store {

    public interface Listener {
        void onStoreChange(StoreChangeEvent event);
    }

    private Listener listener;

    /**
     * One listener only; a second call replaces the first.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Called on the caller's thread; with no listener the change is dropped.
     */
    protected void emitStoreChange(StoreChangeEvent event) {
        if (listener != null) {
            listener.onStoreChange(event);
        }
    }

    public static class StoreChangeEvent {
        public int code;
        public boolean error;

        public StoreChangeEvent(int code, boolean error) {
            this.code = code;
            this.error = error;
        }
    }
}
