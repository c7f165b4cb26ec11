package com.selnedor.xiaokanba.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.movieheaven.activity.TempletActivity;

/**
 * xxkb://web?url=..: a web page, such as a review or a cast member's profile.
 */
public class WebActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps taps on links inside this view rather than opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        replaceContent(webView);
        webView.loadUrl(getQueryParameter("url"));
    }
}
