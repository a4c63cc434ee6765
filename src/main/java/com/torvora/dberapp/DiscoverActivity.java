/*
 * Shows the page at the url extra in a full-screen WebView with JavaScript enabled.
 */
package com.torvora.dberapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 发现/资讯页面，显示传入的url
 */
public class DiscoverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The url must be supplied as the "url" extra.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
