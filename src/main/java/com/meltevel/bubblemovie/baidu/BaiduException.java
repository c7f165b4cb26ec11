package com.meltevel.bubblemovie.baidu;

import java.io.IOException;

/**
 * An error answer of Baidu Pan: its error_code and error_msg.
 */
public class BaiduException extends IOException {

    /**
     * An IOException, so code that handles network failures catches these as well. The code stays
     * apart from the message.
     */
    private final int statucCode;

    public BaiduException(int code, String msg) {
        super(msg);
        this.statucCode = code;
    }

    public int getStatucCode() {
        return statucCode;
    }
}
