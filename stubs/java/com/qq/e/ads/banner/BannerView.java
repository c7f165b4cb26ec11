/*
 * Stand-in for the Tencent ad SDK (ads are not rebuilt here): it never has an ad to give. Loads are
 * answered on the main thread with onNoAD, and ad views stay empty.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    private boolean showClose;
    private int refreshSeconds;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    /**
     * Kept but never read, so the banner never refreshes; the SDK's banner refreshes on this
     * interval.
     */
    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    /** There is no ad to load: the banner stays empty and takes no room. */
    public void loadAD() {
        setVisibility(GONE);
    }

    public void destroy() {
        removeAllViews();
    }
}
