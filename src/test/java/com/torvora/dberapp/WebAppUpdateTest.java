/*
 * Checks how the app keeps its web pages current from the server on localhost:8765. startUpdated
 * launches MainActivity, starts the service it requests and waits until the WebView loads
 * index.html from the download folder instead of the assets. Some tests swap in backEndOffering
 * for Apps' server to force particular cases: the same version with no local copy, a zip entry
 * that escapes the target folder, and repeated download failures. backEndOffering answers
 * /checkVersion with fixed JSON and every other path with a given zip, or 404.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAppUpdateTest {

    /**
     * Counts the DOWNLOAD_ERROR broadcasts the application has sent so far. Tests compare the
     * count before and after an action.
     */
    private static long downloadErrors() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.torvora.sjkh.app.DOWNLOAD_ERROR".equals(intent.getAction())).count();
    }

    private static boolean loaded(WebView webView, String url) {
        return url.equals(shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * The URL the WebView shows once a downloaded copy is in use, under CacheUtils' download dir.
     */
    private static String local(MainActivity activity) {
        return "file://" + CacheUtils.getDownloadDir(activity) + "/webapp/index.html";
    }

    /** Starts the app with the system's part and waits until the WebView shows the downloaded or local copy. */
    private static ActivityController<MainActivity> startUpdated() throws Exception {
        Apps.server();
        ActivityController<MainActivity> controller = Apps.launch();
        MainActivity activity = controller.get();
        Apps.startRequestedService(activity);
        // The 10000 wait covers a fresh download as well as a copy kept from an earlier start.
        assertTrue(Apps.await(() -> loaded(activity.getWebView(), local(activity)), 10000));
        return controller;
    }

    @Test
    public void firstStartDownloadsPatchNextStartUsesLocalCopyAndLostCopyIsFetchedAgain() throws Exception {
        ActivityController<MainActivity> first = startUpdated();
        MainActivity activity = first.get();
        // The first start shows a ProgressDialog for the download and has closed it by the time
        // the local page loads.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(new File(CacheUtils.getDownloadDir(activity), "webapp/index.html").isFile());
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = startUpdated();
        MainActivity next = second.get();
        // The second start goes straight to the kept copy. It shows no new dialog, so the latest
        // one is still the first start's.
        assertTrue(ShadowDialog.getLatestDialog() == progress);
        second.pause().stop().destroy();

        // Deleting the cache path removes the copy, so the third start has to fetch it again,
        // which shows a new dialog.
        CacheUtils.delete(new File(CacheUtils.getCachePath(next)));
        MainActivity third = Apps.launch().get();
        Apps.startRequestedService(third);
        assertTrue(Apps.await(() -> loaded(third.getWebView(), local(third)) && ShadowDialog.getLatestDialog() != progress, 10000));
    }

    @Test
    public void resumeAfterHomeRestartsServiceOnlyForNewVersion() throws Exception {
        ActivityController<MainActivity> controller = startUpdated();
        MainActivity activity = controller.get();

        // A home press and a pause/resume cycle with nothing changed must request no service.
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        controller.pause().stop().restart().resume();
        // Waits out the whole 1500, because the check is that nothing happens.
        Apps.await(() -> false, 1500);
        assertNull(shadowOf(activity).getNextStartedService());

        // Adding a file to Apps.webapp is expected to count as a new version, so the next resume
        // must request the service again.
        File added = new File(Apps.webapp, "added.html");
        Files.write(added.toPath(), "new".getBytes(StandardCharsets.UTF_8));
        try {
            controller.pause().stop().restart().resume();
            assertTrue(Apps.await(() -> shadowOf(activity).peekNextStartedService() != null, 5000));
        } finally {
            // Removed even when the assertion fails, so later tests see the webapp folder as it
            // was.
            added.delete();
        }
    }

    /** In place of the back-end stand-in: offers a version, new or the same, whose patch is the given zip, or missing. */
    private static HttpServer backEndOffering(boolean needUpdate, byte[] patch) throws Exception {
        // Stops Apps' server and clears its field so port 8765 is free for this one.
        Apps.server().stop();
        Apps.server = null;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            // Every path other than /checkVersion gets the patch bytes, including the patchUrl in
            // the JSON.
            byte[] body = exchange.getRequestURI().getPath().equals("/checkVersion")
                    ? ("{\"errorNo\":0,\"needUpdate\":" + needUpdate + ",\"patchName\":\"p\",\"patchUrl\":\"http://localhost:8765/patch/p.zip\","
                    + "\"version\":\"2\",\"isCover\":true}").getBytes(StandardCharsets.UTF_8) : patch;
            // A length of -1 tells HttpServer there is no body, which goes with the 404 when no
            // patch is given.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Builds a zip holding a single entry of the given name, one byte long with value 1.
     */
    private static byte[] zipOf(String entry) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(1);
        }
        return zip.toByteArray();
    }

    @Test
    public void sameVersionWithoutLocalCopyDownloadsThePatch() throws Exception {
        // needUpdate is false, yet with no local copy the patch must still be downloaded and used.
        HttpServer server = backEndOffering(false, zipOf("webapp/index.html"));
        try {
            MainActivity activity = Apps.launch().get();
            Apps.startRequestedService(activity);
            assertTrue(Apps.await(() -> loaded(activity.getWebView(), local(activity)), 10000));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void patchWithEntryOutsideTargetDirIsNotUnzipped() throws Exception {
        // ../outside.html would land outside the download dir if extracted. The test waits until
        // the dialog closes and 500 more, then expects no such file and the bundled page still
        // shown.
        HttpServer server = backEndOffering(true, zipOf("../outside.html"));
        try {
            MainActivity activity = Apps.launch().get();
            Apps.startRequestedService(activity);
            assertTrue(Apps.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 10000));
            Apps.await(() -> false, 500);
            assertFalse(new File(CacheUtils.getDownloadDir(activity), "../outside.html").exists());
            assertEquals("file:///android_asset/webapp/index.html", shadowOf(activity.getWebView()).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedPatchDownloadRetriesThreeTimesUnlessCancelled() throws Exception {
        // A null patch makes every patch download answer 404.
        HttpServer failing = backEndOffering(true, null);
        try {
            MainActivity activity = Apps.launch().get();
            String retry = activity.getString(R.string.tip_download_again);
            // Each of the first three failures shows the retry snackbar and requests the service
            // again. The fourth run shows the final error and requests nothing.
            for (int attempt = 1; attempt <= 3; attempt++) {
                Apps.startRequestedService(activity);
                assertTrue(Apps.await(() -> shadowOf(activity).peekNextStartedService() != null, 10000));
                assertEquals(retry, Apps.snackbarText(activity));
            }
            Apps.startRequestedService(activity);
            String error = activity.getString(R.string.tip_download_error_and_please_again);
            assertTrue(Apps.await(() -> error.equals(Apps.snackbarText(activity)), 10000));
            assertNull(shadowOf(activity).getNextStartedService());

            // In a fresh activity, the action on the first retry snackbar cancels retrying. The
            // retry already requested still runs and fails, which a new DOWNLOAD_ERROR broadcast
            // marks. After that, no further service may be requested.
            MainActivity cancelled = Apps.launch().get();
            Apps.startRequestedService(cancelled);
            assertTrue(Apps.await(() -> Apps.snackbarText(cancelled) != null, 10000));
            cancelled.findViewById(R.id.snackbar_action).performClick();
            long errors = downloadErrors();
            Apps.startRequestedService(cancelled);
            assertTrue(Apps.await(() -> downloadErrors() > errors, 10000));
            Apps.await(() -> false, 300);
            assertNull(shadowOf(cancelled).getNextStartedService());
        } finally {
            failing.stop(0);
        }
    }
}
