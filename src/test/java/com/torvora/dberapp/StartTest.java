/*
 * Checks the first moments after launch. MainActivity must load the bundled index.html, request
 * DownloadService and keep file URLs from reaching other files or origins. Once closeBg hides the
 * splash image, the WebView must be visible. The test also checks that DownloadService, started
 * bare or handed a null intent, returns START_NOT_STICKY.
 */
package com.torvora.dberapp;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.torvora.dberapp.handler.JtoJHandle;
import com.torvora.dberapp.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsHomePageAndCloseBgShowsWebViewAfterSplashFade() throws Exception {
        MainActivity activity = Apps.launch().get();
        WebView webView = activity.getWebView();
        assertEquals("file:///android_asset/webapp/index.html", shadowOf(webView).getLastLoadedUrl());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        View splash = activity.findViewById(R.id.iv);

        ((JtoJHandle) shadowOf(webView).getJavascriptInterface("jtoJHandle")).closeBg();
        // closeBg is called directly because the page's script does not run here. The splash fade
        // gets up to 5000 to finish.
        assertTrue(Apps.await(() -> splash.getVisibility() == View.GONE, 5000));
        assertEquals(View.VISIBLE, webView.getVisibility());

        // started without extras, or restarted by the system with no intent: nothing to check
        DownloadService bare = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        assertEquals(Service.START_NOT_STICKY, bare.onStartCommand(null, 0, 2));
    }
}
