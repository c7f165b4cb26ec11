package com.dalvolor.retrofit;

/**
 * How long a cached answer of an API call stays fresh.
 */
public enum CacheType {
    /** Ten minutes, as long as the app keeps its scripts and play answers. */
    NORMAL(10 * 60 * 1000L),
    HOURLY(60 * 60 * 1000L),
    DAILY(24 * 60 * 60 * 1000L);

    /**
     * Milliseconds, compared with the age in CacheOperateImpl.get; DAILY is 86,400,000.
     */
    public final long maxAge;

    CacheType(long maxAge) {
        this.maxAge = maxAge;
    }
}
