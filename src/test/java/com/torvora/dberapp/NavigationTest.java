/*
 * Checks what the jtoJHandle bridge methods and the back key make MainActivity do outside the
 * WebView. It covers the activities started with their extras and transitions, the exit dialog,
 * finishing, and clearing cookies and cache. Started intents are read from ShadowActivity only
 * after the main looper is idled, because the bridge work is queued there. One test also drives
 * connectivity broadcasts to check the disconnected snackbar and its settings action.
 */
package com.torvora.dberapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torvora.dberapp.handler.JtoJHandle;
import com.torvora.dberapp.util.NetworkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private MainActivity activity;
    private ShadowActivity shadow;
    private JtoJHandle page;

    @Before
    public void start() throws Exception {
        // activities of other tests stay resumed, and with them NetworkHelper's static receiver
        Field receiver = NetworkHelper.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        activity = Apps.launch().get();
        shadow = shadowOf(activity);
        page = (JtoJHandle) shadowOf(activity.getWebView()).getJavascriptInterface("jtoJHandle");
        // Takes the service intent queued at launch off the list, so it is not left over for later
        // checks.
        shadow.getNextStartedService();
    }

    /**
     * Idles the main looper first, then pops the oldest started-activity intent not yet read. It
     * returns null when there is none.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }

    @Test
    public void disconnectedBroadcastShowsSnackbarWhoseActionOpensWirelessSettingsAndWifiOnlyLogs() throws Exception {
        // a second activity while the first one stays resumed gets its listener added too
        activity = Apps.launch().get();
        shadow = shadowOf(activity);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // The factory's arguments carry no type name, so it is set by reflection. With Wi-Fi
        // connected, the broadcast must show no snackbar.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Apps.snackbarText(activity));

        // A null active network stands for having no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String disconnected = activity.getString(R.string.tip_network_is_not_connected);
        // the first activity's snackbar shows first and gives way to the second's
        assertTrue(Apps.await(() -> disconnected.equals(Apps.snackbarText(activity)), 5000));
        // The snackbar's action must start an ACTION_WIRELESS_SETTINGS activity.
        activity.findViewById(R.id.snackbar_action).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
    }

    @Test
    public void openAccountAndHallStartAccountOpeningWithExtrasAndTransitions() {
        // openAccount(type) must start com.torvora.app.sjkh.MainActivity with that type and
        // channel app, entering with crh_popup_in.
        page.openAccount(1);
        Intent intent = next();
        assertEquals(com.torvora.app.sjkh.MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals("app", intent.getStringExtra("channel"));
        assertEquals(R.anim.crh_popup_in, shadow.getPendingTransitionEnterAnimationResourceId());

        // A second argument is passed on as the token extra, and the channel stays app.
        page.openAccount(1, "13800000000");
        intent = next();
        assertEquals("13800000000", intent.getStringExtra("token"));
        assertEquals("app", intent.getStringExtra("channel"));

        // openHall starts the same activity, but with the push_left_in and push_left_out
        // transitions.
        page.openHall(2);
        intent = next();
        assertEquals(com.torvora.app.sjkh.MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals(R.anim.push_left_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_left_out, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void openDiscoverAndMinfoShowTheUrlInDiscoverActivity() {
        page.openDiscover("http://localhost:8765/discover");
        Intent intent = next();
        // The started intent is built into a real DiscoverActivity. This checks that its WebView,
        // the first child of the content view, loads the given URL.
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) discover.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8765/discover", shadowOf(webView).getLastLoadedUrl());

        // minfo hands its URL to DiscoverActivity as the url extra.
        page.minfo("http://localhost:8765/info");
        intent = next();
        assertEquals(DiscoverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8765/info", intent.getStringExtra("url"));
    }

    @Test
    public void downLoadOpensTheUrl() {
        // downLoad opens the URL in whatever app handles ACTION_VIEW.
        page.downLoad("http://localhost:8765/app.apk");
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://localhost:8765/app.apk"), intent.getData());
    }

    @Test
    public void backKeyCallsCrhBackAndGoBackExitsOrGoesBackInHistory() {
        // The back key is passed to the page as javascript:crhBack() instead of leaving the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:crhBack();", shadowOf(activity.getWebView()).getLastLoadedUrl());

        // Two history entries give goBack(false) a page to go back to, and exactly one goBack call
        // is expected.
        shadowOf(activity.getWebView()).pushEntryToHistory("file:///android_asset/webapp/index.html");
        shadowOf(activity.getWebView()).pushEntryToHistory("file:///android_asset/webapp/index.html#next");
        page.goBack(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.getWebView()).getGoBackInvocations());

        // goBack(true) asks before exiting. The negative button keeps the activity, and only the
        // positive one finishes it.
        page.goBack(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_message), shadowOf(exit).getMessage());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        page.goBack(true);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAppClearsCookiesAndCacheAndFinishes() throws Exception {
        // A cookie and a cache file are set up so closeApp can be seen removing both before it
        // finishes.
        CookieManager.getInstance().setCookie("http://localhost:8765", "JSESSIONID=1");
        File cached = new File(activity.getDir("cache", 0), "page.cache");
        assertTrue(cached.createNewFile());
        page.closeApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("http://localhost:8765"));
        assertFalse(cached.exists());
        assertTrue(activity.isFinishing());
    }
}
