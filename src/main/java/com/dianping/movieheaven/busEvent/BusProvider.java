package com.dianping.movieheaven.busEvent;

import com.squareup.otto.Bus;

/**
 * The app's one otto bus; posts are made on the main thread.
 */
public class BusProvider {

    /**
     * An otto Bus built this way only accepts calls on the main thread and throws on others.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
