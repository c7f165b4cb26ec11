/*
 * Stand-in for the Tencent ad SDK (ads are not rebuilt here): it never has an ad to give. Loads are
 * answered on the main thread with onNoAD, and ad views stay empty.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
