package com.torvora.dberapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.torvora.dberapp.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAppUpdateTest {

    private static boolean loaded(WebView webView, String url) {
        return url.equals(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void firstStartDownloadsPatchAndNextStartUsesLocalCopy() throws Exception {
        Apps.server();
        ActivityController<MainActivity> first = Apps.launch();
        MainActivity activity = first.get();
        String local = "file://" + CacheUtils.getDownloadDir(activity) + "/webapp/index.html";
        Apps.startRequestedService(activity);
        assertTrue(Apps.await(() -> loaded(activity.getWebView(), local), 10000));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(new File(CacheUtils.getDownloadDir(activity), "webapp/index.html").isFile());
        first.pause().stop().destroy();

        MainActivity next = Apps.launch().get();
        Apps.startRequestedService(next);
        assertTrue(Apps.await(() -> loaded(next.getWebView(), local), 10000));
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void resumeAfterHomeRestartsServiceOnlyForNewVersion() throws Exception {
        Apps.server();
        ActivityController<MainActivity> controller = Apps.launch();
        MainActivity activity = controller.get();
        String local = "file://" + CacheUtils.getDownloadDir(activity) + "/webapp/index.html";
        Apps.startRequestedService(activity);
        assertTrue(Apps.await(() -> loaded(activity.getWebView(), local), 10000));

        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        controller.pause().stop().restart().resume();
        Apps.await(() -> false, 1500);
        assertNull(shadowOf(activity).getNextStartedService());

        File added = new File(Apps.webapp, "added.html");
        Files.write(added.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        try {
            controller.pause().stop().restart().resume();
            assertTrue(Apps.await(() -> shadowOf(activity).peekNextStartedService() != null, 5000));
        } finally {
            added.delete();
        }
    }

    @Test
    public void failedPatchDownloadRetriesThreeTimesUnlessCancelled() throws Exception {
        Apps.server().stop();
        Apps.server = null;
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        failing.createContext("/checkVersion", exchange -> {
            byte[] body = ("{\"errorNo\":0,\"needUpdate\":true,\"patchName\":\"p\",\"patchUrl\":\"http://localhost:8765/patch/missing.zip\","
                    + "\"version\":\"2\",\"isCover\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            MainActivity activity = Apps.launch().get();
            String retry = activity.getString(R.string.tip_download_again);
            for (int attempt = 1; attempt <= 3; attempt++) {
                Apps.startRequestedService(activity);
                assertTrue(Apps.await(() -> shadowOf(activity).peekNextStartedService() != null, 10000));
                assertEquals(retry, Apps.snackbarText(activity));
            }
            Apps.startRequestedService(activity);
            String error = activity.getString(R.string.tip_download_error_and_please_again);
            assertTrue(Apps.await(() -> error.equals(Apps.snackbarText(activity)), 10000));
            assertNull(shadowOf(activity).getNextStartedService());

            MainActivity cancelled = Apps.launch().get();
            Apps.startRequestedService(cancelled);
            assertTrue(Apps.await(() -> Apps.snackbarText(cancelled) != null, 10000));
            cancelled.findViewById(R.id.snackbar_action).performClick();
            Apps.startRequestedService(cancelled);
            Apps.await(() -> false, 2000);
            assertNull(shadowOf(cancelled).getNextStartedService());
            assertNull(Apps.snackbarText(cancelled));
        } finally {
            failing.stop(0);
        }
    }
}
