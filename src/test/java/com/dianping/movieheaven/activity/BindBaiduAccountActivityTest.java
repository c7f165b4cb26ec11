package com.dianping.movieheaven.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.movieheaven.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Uses Robolectric, so the activity, WebView, cookies and preferences are shadows inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BindBaiduAccountActivityTest {

    @Test
    public void savesTheCookieOnceThePanHomeHasLoaded() {
        // Start unbound. A cookie or flag left by an earlier test would make the checks below pass
        // or fail for the wrong reason.
        PreferenceManager.getInstance().remove("baiducookie");
        PreferenceManager.getInstance().saveBoolean("baiduCookieStoreClient", false);
        ActivityController<BindBaiduAccountActivity> controller = Robolectric.buildActivity(BindBaiduAccountActivity.class).setup();
        BindBaiduAccountActivity activity = controller.get();
        WebView webView = activity.progressBarWebView.getWebView();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://wappass.baidu.com/passport?login"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The cookie exists before any page finishes, so only the URL given to onPageFinished
        // decides whether it is saved.
        CookieManager.getInstance().setCookie("https://pan.baidu.com/wap/home", "BDUSS=u1s2");
        client.onPageFinished(webView, "https://wappass.baidu.com/passport?login&display=mobile");
        assertNull("a page elsewhere saves nothing", PreferenceManager.getInstance().getStringValue("baiducookie", null));
        assertFalse(activity.isFinishing());

        // A query string after the pan home path still counts as the home page.
        client.onPageFinished(webView, "https://pan.baidu.com/wap/home?realName=1");
        // Run whatever the client posted to the main looper before checking the saved values, the
        // toast and finishing.
        ShadowLooper.idleMainLooper();
        assertEquals("BDUSS=u1s2", PreferenceManager.getInstance().getStringValue("baiducookie", null));
        assertTrue(PreferenceManager.getInstance().getBooleanValue("baiduCookieStoreClient", false));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
