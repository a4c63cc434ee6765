/*
 * A WebViewClient without overrides, so it behaves like the default client.
 */
package com.torvora.dberapp.common;

import android.webkit.WebViewClient;

import com.torvora.dberapp.MainActivity;

/**
 * 首页WebView的WebViewClient，页面内链接在本WebView中打开
 */
public class CrhWebViewClient extends WebViewClient {

    public CrhWebViewClient(MainActivity activity) {
    }
}
