/*
 * Stand-in for the Tencent ad SDK (ads are not rebuilt here): it never has an ad to give. Loads are
 * answered on the main thread with onNoAD, and ad views stay empty.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    /** Lays the ad out in this view; an empty ad has nothing to lay out. */
    public void render() {
        // No onRenderSuccess or onRenderFail follows, unlike the SDK.
        requestLayout();
    }
}
