package com.meltevel.bubblemovie.baidu;

/**
 * A bound Baidu Pan account: the user and the cookie saved when it was bound.
 */
public class BaiduAccount {
    public String user;
    /**
     * Public fields with no checks. Either may be null until it is set.
     */
    public String cookie;
}
