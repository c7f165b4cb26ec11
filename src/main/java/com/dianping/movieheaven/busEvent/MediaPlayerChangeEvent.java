/*
 * Event telling subscribers whether ExoPlayer is in use; the constructor replaces the true
 * default.
 */
package com.dianping.movieheaven.busEvent;

public class MediaPlayerChangeEvent {

    public boolean usingExoPlayer = true;

    public MediaPlayerChangeEvent(boolean usingExoPlayer) {
        this.usingExoPlayer = usingExoPlayer;
    }
}
