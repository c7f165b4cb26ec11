/*
 * Stand-in for the jswebview library's JsWeb (not to be had here), of which the app uses only the
 * CustomWebViewClient: a WebViewClient made for one web view. A subclass gives the headers to send
 * with a page (onPageHeaders, null for none) and the page to show when a page fails to load
 * (onPageError, null for none); onPageFinished and the rest are WebViewClient's own.
 */
package com.tamic.jswebview.browse;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class JsWeb {

    public abstract static class CustomWebViewClient extends WebViewClient {

        private final WebView webView;

        public CustomWebViewClient(WebView webView) {
            this.webView = webView;
        }

        public abstract String onPageError(String url);

        public abstract Map<String, String> onPageHeaders(String url);

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String errorPage = onPageError(failingUrl);
            if (!TextUtils.isEmpty(errorPage)) {
                webView.loadUrl(errorPage);
            }
        }
    }
}
