/*
 * Shows a web login page and, once sign-in lands on the netdisk home page, saves that page's
 * cookies. initView sets the title and layout, installs a web view client and loads the login URL.
 * Its u parameter names the home page to return to. When a finished page matches that home prefix,
 * bindBaiduCookie stores the cookie string plus a flag in preferences, shows a success toast and
 * closes the screen.
 */
package com.dianping.movieheaven.activity;

import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.WebView;

import butterknife.BindView;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.xiaokanba.R;
import com.dalvolor.utils.Log;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.util.Map;

public class BindBaiduAccountActivity extends TempletActivity {

    private static final String TAG = "BindBaiduAccountActivit";

    @BindView(R.id.login_progress_webview)
    ProgressBarWebView progressBarWebView;

    @Override
    public void initView() {
        super.initView();
        setTitle("绑定百度网盘账号");
        setContentLayout(R.layout.activity_bind_baidu_account);
        progressBarWebView.setWebViewClient(new CustomWebViewClient(progressBarWebView.getWebView()) {
            @Override
            public String onPageError(String url) {
                return null;
            }

            @NonNull
            @Override
            public Map<String, String> onPageHeaders(String url) {
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Matching only on the prefix accepts the redirect target with its query string,
                // such as "?realName=1". Arriving here means the login page has let the user
                // through.
                if (url.startsWith("https://pan.baidu.com/wap/home")) {
                    // CookieManager returns null when it holds no cookies for the URL. That value
                    // is passed on and stored unchanged.
                    String cookie = CookieManager.getInstance().getCookie(url);
                    Log.d(TAG, "cookie received");
                    bindBaiduCookie(cookie);
                }
                // The base client's own finish handling still runs after the cookie check.
                super.onPageFinished(view, url);
            }
        });
        progressBarWebView.loadUrl("https://wappass.baidu.com/passport?login&authsite=1&tpl=netdisk&overseas=1&regdomestic=1&smsLoginLink=1&display=mobile&u=https%3A%2F%2Fpan.baidu.com%2Fwap%2Fhome%3FrealName%3D1");
    }

    /**
     * Writes the cookie under "baiducookie" and sets "baiduCookieStoreClient" to true. Calling
     * finish ends the screen, so one successful login binds the cookie once and returns to the
     * caller.
     */
    private void bindBaiduCookie(String cookie) {
        PreferenceManager.getInstance().saveString("baiducookie", cookie);
        PreferenceManager.getInstance().saveBoolean("baiduCookieStoreClient",true);
        showToast("绑定成功");
        finish();
    }

}
