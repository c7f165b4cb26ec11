/*
 * Stand-in for the Tencent ad SDK (ads are not rebuilt here): it never has an ad to give. Loads are
 * answered on the main thread with onNoAD, and ad views stay empty.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(AdError adError);

    public void onADExposure() {
    }

    public void onADClicked() {
    }
}
