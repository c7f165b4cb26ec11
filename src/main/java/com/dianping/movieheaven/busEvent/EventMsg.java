/*
 * Generic bus message: an int code, such as the constants below, plus an optional payload object,
 * which stays null when the one-argument constructor is used.
 */
package com.dianping.movieheaven.busEvent;

public class EventMsg {
    public int code = 0;
    public Object obj = null;

    public static final int EVENT_CODE_MOVIE_INFO_SOURCE_TYPE_CHANGE = 1000;
    public static final int EVENT_CODE_MOVIE_INFO_SOURCES_UPDATE = 1001;
    public static final int EVENT_CODE_MOVIE_INFO_PLAY_VIDEO_SOURCE_CHANGE = 1002;
    public static final int EVENT_CODE_VIDEO_PLAYER_FAILED = 10003;

    public EventMsg(int code) {
        this.code = code;
    }

    public EventMsg(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
