/*
 * Exercises the account-opening page under Robolectric. It launches the page with extras and
 * checks the loaded asset URL. It calls the sjkhHandle bridge directly and checks which recorder
 * activity starts and what it receives in static fields. It also checks that callJSFunc reaches
 * the WebView as a javascript: URL.
 */
package com.torvora.app.sjkh;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torvora.app.sjkh.ui.SingleVideoActivity;
import com.torvora.app.sjkh.ui.SingleVideoActivityAnychat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountOpeningTest {

    @Test
    public void showsPageForExtrasAndStartsRecordingFromItsBridge() throws Exception {
        Intent intent = new Intent().putExtra("type", 1).putExtra("token", "13800000000").putExtra("channel", "app");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // onCreate has stored this activity as the instance.
        assertSame(activity, MainActivity.getInstance());
        // The WebView is the only child of the content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The query keeps the order in which onCreate appends type, token and channel.
        assertEquals("file:///android_asset/sjkh/index.html?type=1&token=13800000000&channel=app", shadowOf(webView).getLastLoadedUrl());

        CookieManager.getInstance().setCookie("http://localhost:8765", "LOGINTOKEN=abc");
        MainActivity.SjkhHandle bridge = (MainActivity.SjkhHandle) shadowOf(webView).getJavascriptInterface("sjkhHandle");
        // An empty videoServer selects SingleVideoActivity, and the two lines become two texts.
        bridge.recordVideo("upload", "第一段\n第二段", "");
        assertEquals(SingleVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://localhost:8765/upload", SingleVideoActivity.videoUploadUrl);
        assertEquals("localhost", SingleVideoActivity.cookieDomain);
        assertEquals("LOGINTOKEN=abc", SingleVideoActivity.cookiestr);
        assertArrayEquals(new String[]{"第一段", "第二段"}, SingleVideoActivity.texts);

        // A non-empty videoServer selects SingleVideoActivityAnychat, and empty readTexts makes
        // texts null.
        bridge.recordVideo("upload", "", "localhost");
        assertEquals(SingleVideoActivityAnychat.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("localhost", SingleVideoActivityAnychat.videoServer);

        activity.callJSFunc("finishSVideo(200,'ok','/v.mp4','')");
        // callJSFunc only posts the load, so the looper must run before the WebView shows the new
        // URL.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:finishSVideo(200,'ok','/v.mp4','')", shadowOf(webView).getLastLoadedUrl());
    }
}
