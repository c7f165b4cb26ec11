/*
 * Stand-in for the jswebview library's ProgressBarWebView (not to be had here): a WebView under a thin
 * ProgressBar that follows the page's load progress and hides once the page has loaded. A page is
 * loaded with the headers its web view client gives for its URL.
 */
package com.tamic.jswebview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;

import java.util.Map;

public class ProgressBarWebView extends LinearLayout {

    private final ProgressBar progressBar;
    private final WebView webView;
    private CustomWebViewClient webViewClient;

    public ProgressBarWebView(Context context) {
        this(context, null);
    }

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebViewClient(CustomWebViewClient client) {
        webViewClient = client;
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        Map<String, String> headers = webViewClient == null ? null : webViewClient.onPageHeaders(url);
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }
}
