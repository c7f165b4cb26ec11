package com.dianping.movieheaven.utils;

/**
 * Decoding of encrypted play scripts. The scripts stay hidden: this build has no decoder, and the
 * servers it talks to send their scripts in plain text.
 */
public class AES {

    /**
     * Always throws, for any data and key, so a caller never gets decoded text.
     */
    public static String decode(byte[] data, String key) throws Exception {
        throw new UnsupportedOperationException("encrypted scripts are not supported");
    }
}
