/*
 * Shows a local web page built from the launching intent's extras and exposes a JavaScript bridge
 * to it. The bridge's recordVideo builds the upload URL and reads the WebView's cookies for it. It
 * writes these values into static fields of one of two recorder activities and then starts that
 * activity. callJSFunc is the way back to the page: it loads a javascript: URL on the WebView's
 * thread. getInstance returns the most recently created instance.
 */
package com.torvora.app.sjkh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvora.app.sjkh.common.MResource;
import com.torvora.app.sjkh.ui.SingleVideoActivity;
import com.torvora.app.sjkh.ui.SingleVideoActivityAnychat;
import com.torvora.dberapp.util.ConfigManager;

/**
 * 开户页面：显示开户网页，网页通过sjkhHandle.recordVideo开始录制视频，录制结果经callJSFunc回传
 */
public class MainActivity extends Activity {
    /**
     * Set in onCreate and not cleared in this class, so it keeps pointing at the last created page
     * even after that page is gone.
     */
    private static MainActivity instance;
    private WebView webView;

    public static MainActivity getInstance() {
        return instance;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Resource lookups by name through MResource need this context to be set first.
        MResource.setContext(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The page script must use the name "sjkhHandle". recordVideo is the only method annotated
        // for script access.
        webView.addJavascriptInterface(new SjkhHandle(), "sjkhHandle");
        setContentView(webView);
        Intent intent = getIntent();
        // Missing string extras become the literal text "null" through String.valueOf, and a
        // missing type becomes 0. For example, type 1, channel "app" and a token give
        // index.html?type=1&token=…&channel=app.
        webView.loadUrl(Uri.parse("file:///android_asset/sjkh/index.html").buildUpon()
                .appendQueryParameter("type", String.valueOf(intent.getIntExtra("type", 0)))
                .appendQueryParameter("token", String.valueOf(intent.getStringExtra("token")))
                .appendQueryParameter("channel", String.valueOf(intent.getStringExtra("channel")))
                .build().toString());
    }

    /**
     * 在主线程中调用js函数
     */
    public void callJSFunc(String function) {
        // function must be a complete call expression with its arguments, such as
        // finishSVideo(200,'ok','/v.mp4','').
        final String url = "javascript:" + function;
        // WebView methods must run on its UI thread, so posting lets any thread call this method.
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Not static, so its methods can reach MainActivity.this for configuration and startActivity.
     */
    public class SjkhHandle {
        /**
         * 开始录制视频：上传路径拼在crh_domain之后，阅读文字每行一段；给出视频服务器时走AnyChat
         */
        @JavascriptInterface
        public void recordVideo(String uploadPath, String readTexts, String videoServer) {
            String url = ConfigManager.getInstance(MainActivity.this).getValue("crh_domain") + "/" + uploadPath;
            // The cookies the WebView holds for the upload URL are passed on to the recorder, so
            // its upload can send the same cookies.
            String cookies = CookieManager.getInstance().getCookie(url);
            String domain = Uri.parse(url).getHost();
            // Empty or null input gives null. "a\nb" gives {"a","b"}.
            String[] texts = TextUtils.isEmpty(readTexts) ? null : readTexts.split("\n");
            Intent intent;
            // An empty or null videoServer picks SingleVideoActivity. Any other value picks
            // SingleVideoActivityAnychat and also passes the server.
            if (TextUtils.isEmpty(videoServer)) {
                // The values travel through static fields instead of intent extras, so each
                // recordVideo call overwrites those left by the previous one.
                SingleVideoActivity.videoUploadUrl = url;
                SingleVideoActivity.cookieDomain = domain;
                SingleVideoActivity.cookiestr = cookies;
                SingleVideoActivity.texts = texts;
                intent = new Intent(MainActivity.this, SingleVideoActivity.class);
            } else {
                SingleVideoActivityAnychat.videoUploadUrl = url;
                SingleVideoActivityAnychat.cookieDomain = domain;
                SingleVideoActivityAnychat.cookiestr = cookies;
                SingleVideoActivityAnychat.texts = texts;
                SingleVideoActivityAnychat.videoServer = videoServer;
                intent = new Intent(MainActivity.this, SingleVideoActivityAnychat.class);
            }
            startActivity(intent);
        }
    }
}
