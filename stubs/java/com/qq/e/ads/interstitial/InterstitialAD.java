/*
 * Stand-in for the Tencent ad SDK (ads are not rebuilt here): it never has an ad to give. Loads are
 * answered on the main thread with onNoAD, and ad views stay empty.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(5004, "no ad"));
                }
            }
        });
    }

    /** Never reached: no ad is ever received, so there is none to show. */
    public void show() {
        throw new IllegalStateException("no ad loaded");
    }
}
