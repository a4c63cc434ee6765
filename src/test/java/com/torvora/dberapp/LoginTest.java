/*
 * Drives the login flow through the jtoJHandle bridge as the page's JavaScript would, against the
 * BackEndServer that Apps.server() provides on localhost:8765. Each test first asks for a
 * verify-code image with saveSess and waits for the WebView to be handed javascript:cb('...'). It
 * takes the code to send from the server's lastCode. It then logs in with the right or a wrong
 * code, or logs out, and checks the callback URL, the loading dialog, the snackbar and the cookies
 * CookieManager holds for the domain.
 */
package com.torvora.dberapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torvora.dberapp.handler.JtoJHandle;
import com.torvora.server.BackEndServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The cookie checks read this origin, so it has to match the host and port the server answers
     * on.
     */
    private static final String DOMAIN = "http://localhost:8765";
    private BackEndServer server;
    private MainActivity activity;
    private WebView webView;
    private JtoJHandle page;

    @Before
    public void start() throws Exception {
        server = Apps.server();
        activity = Apps.launch().get();
        webView = activity.getWebView();
        page = (JtoJHandle) shadowOf(webView).getJavascriptInterface("jtoJHandle");
    }

    private String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Waits up to 5000 for the first cb callback, then returns server.lastCode, which the tests
     * send as the verify code. It only makes sense after a saveSess call in the same test.
     */
    private String awaitCodeImage() throws Exception {
        assertTrue(Apps.await(() -> url().startsWith("javascript:cb('"), 5000));
        return server.lastCode;
    }

    /** The argument of javascript:cb('...') as the page reads it. */
    private static String jsArgument(String url) {
        Matcher escapes = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url.substring("javascript:cb('".length(), url.length() - 2));
        StringBuffer sb = new StringBuffer();
        while (escapes.find()) {
            escapes.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escapes.group(1), 16))));
        }
        return escapes.appendTail(sb).toString();
    }

    @Test
    public void saveSessHandsThePageTheEncodedVerifyCodeImage() throws Exception {
        page.saveSess("verifycode", "cb");
        awaitCodeImage();
        // The argument is base64 text that was URL-encoded twice, so it is decoded twice. The MIME
        // decoder then skips any line breaks inside the base64.
        String base64 = URLDecoder.decode(URLDecoder.decode(jsArgument(url()), "utf-8"), "utf-8");
        byte[] image = Base64.getMimeDecoder().decode(base64);
        // Bytes 1 to 3 of every PNG signature spell PNG, which proves a real image came back
        // without comparing pixels.
        assertEquals("PNG", new String(image, 1, 3, "ISO-8859-1"));
    }

    @Test
    public void loginWithRightCodeSyncsCookieAndCallsBack() throws Exception {
        page.saveSess("verifycode", "cb");
        String code = awaitCodeImage();
        page.appLogin("login", "user", "secret", code, "cb");
        // Runs the main-looper tasks queued by appLogin, so the loading dialog exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在登录,请稍后...", shadowOf((ProgressDialog) loading).getMessage());
        assertTrue(Apps.await(() -> "javascript:cb('1')".equals(url()), 5000));
        assertTrue(CookieManager.getInstance().getCookie(DOMAIN).contains("LOGINTOKEN="));
        assertFalse(loading.isShowing());
        // No cookie value may appear in any log message.
        for (String cookie : CookieManager.getInstance().getCookie(DOMAIN).split("; ")) {
            String value = cookie.substring(cookie.indexOf('=') + 1);
            assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(value)));
        }
    }

    @Test
    public void loginWithWrongCodeShowsMessageAndRefreshesCode() throws Exception {
        page.saveSess("verifycode", "cb");
        String code = awaitCodeImage();
        // Appending a digit makes the code wrong whatever it was.
        page.appLogin("login", "user", "secret", code + "0", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Apps.await(() -> "验证码错误".equals(Apps.snackbarText(activity)), 5000));
        // The URL alone cannot prove a refresh, because it already starts with cb(' from the first
        // image. What proves a new code was issued is the change in lastCode.
        assertTrue(Apps.await(() -> !code.equals(server.lastCode) && url().startsWith("javascript:cb('"), 5000));
        assertFalse(loading.isShowing());
        // Session cookies remain after a failed login; only LOGINTOKEN must be missing.
        assertNotEquals(null, CookieManager.getInstance().getCookie(DOMAIN));
        assertFalse(CookieManager.getInstance().getCookie(DOMAIN).contains("LOGINTOKEN="));
    }

    @Test
    public void loginOutAndClearCookieDropSessionCookiesClearCacheAndReloadHome() throws Exception {
        page.saveSess("verifycode", "cb");
        page.appLogin("login", "user", "secret", awaitCodeImage(), "cb");
        assertTrue(Apps.await(() -> "javascript:cb('1')".equals(url()), 5000));
        // A file placed in the app's cache dir lets the test see that loginOut clears the cache.
        File cached = new File(activity.getDir("cache", 0), "page.cache");
        assertTrue(cached.createNewFile());

        page.loginOut();
        assertTrue(Apps.await(() -> "file:///android_asset/webapp/index.html".equals(url()), 5000));
        assertEquals(null, CookieManager.getInstance().getCookie(DOMAIN));
        assertFalse(cached.exists());

        // A token is put back first, so clearCookie is seen removing cookies on its own.
        CookieManager.getInstance().setCookie(DOMAIN, "LOGINTOKEN=1");
        page.clearCookie();
        assertTrue(Apps.await(() -> CookieManager.getInstance().getCookie(DOMAIN) == null, 5000));
    }
}
