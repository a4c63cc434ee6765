/*
 * Runs the SingleVideoActivityAnychat recorder the way the page starts it. It waits for the room
 * to be entered, then covers camera switching, the snapshot taken at start, the automatic stop,
 * preview, surviving stop and restart, re-recording and upload. The login test ends with
 * finishSVideo(200,…) on the page. The test without a login ends with finishSVideo(401,…), and in
 * both cases the recorder finishes.
 */
package com.torvora.app.sjkh.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.torvora.app.sjkh.MainActivity;
import com.torvora.app.sjkh.util.ImageUtil;
import com.torvora.dberapp.Apps;
import com.torvora.dberapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnychatTest {
    /**
     * The page that started the recorder and receives finishSVideo.
     */
    private MainActivity page;
    /**
     * Kept so that tests can drive the recorder's lifecycle.
     */
    private ActivityController<SingleVideoActivityAnychat> controller;
    private SingleVideoActivityAnychat activity;

    /** The account-opening page starts the recording with a video server; waits until the room is entered. */
    private void enterRoom() throws Exception {
        // Only type is given, so token and channel reach the page as "null".
        page = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ((MainActivity.SjkhHandle) shadowOf(webView()).getJavascriptInterface("sjkhHandle")).recordVideo("upload", "请朗读", "localhost");
        // Starts the recorder from the exact intent the page asked for.
        controller = Robolectric.buildActivity(SingleVideoActivityAnychat.class, shadowOf(page).getNextStartedActivity()).setup();
        // Marks the window visible so that its Chronometer ticks.
        activity = Apps.shown(controller.get());
        // The start button only becomes visible once the room is entered. The 2-second limit fails
        // the test if that never happens.
        assertTrue(Apps.await(() -> activity.findViewById(R.id.imageView_start).getVisibility() == View.VISIBLE, 2000));
        // textView_link is expected to stay hidden once the recorder is in the room.
        assertEquals(View.GONE, activity.findViewById(R.id.textView_link).getVisibility());
    }

    private WebView webView() {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Idles after the click so that work posted by the handler has run before the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first tap starts a recording and the second stops it. The third tap, on a finished
     * recording, opens an AlertDialog, and its positive button starts the upload.
     */
    private void recordAndUpload() {
        click(R.id.imageView_start);
        click(R.id.imageView_start);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_reRecord).getVisibility());
        click(R.id.imageView_start);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsInRoomSnapshotsSwitchesCameraAndUploadsResultToPage() throws Exception {
        // Logs in first, so the WebView cookies passed to the recorder carry a valid login.
        Apps.login();
        enterRoom();
        AnyChatCoreSDK sdk = AnyChatCoreSDK.getInstance(activity);
        // Capture starts on the front camera, and imageView_overturn switches it to the back
        // camera.
        assertEquals("Camera Front", sdk.GetCurVideoCapture());
        click(R.id.imageView_overturn);
        assertEquals("Camera Back", sdk.GetCurVideoCapture());

        click(R.id.imageView_start);
        File photos = new File(android.os.Environment.getExternalStorageDirectory(), "sjkh/Photo");
        // Tapping start saves a photo under sjkh/Photo. preImageBase64 must equal that file's
        // Base64 and must not be empty.
        assertEquals(ImageUtil.imgToBase64(photos.listFiles()[0].getPath()), SingleVideoActivityAnychat.preImageBase64);
        assertTrue(SingleVideoActivityAnychat.preImageBase64.length() > 0);
        // After 6 seconds without a tap the recording has stopped by itself, so textView_reRecord
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_reRecord).getVisibility());
        // Tapping the timer opens VideoPreviewActivity.
        click(R.id.imageView_timebg);
        assertEquals(VideoPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing and stopping the activity does not finish it, and a restart continues the flow.
        controller.pause().stop();
        assertFalse(activity.isFinishing());
        controller.restart().resume();
        // textView_reRecord discards the previous take before a new record-and-upload.
        click(R.id.textView_reRecord);
        recordAndUpload();
        // The page receives status 200 and a JSON body that starts with a name field.
        assertTrue(Apps.await(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).startsWith("javascript:finishSVideo(200,'{\"name\":\""), 10000));
        // The reported path points into sjkh/Recording.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().contains("/sjkh/Recording/"));
        // The recorder closes itself after reporting.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void failedUploadReportsErrorToPage() throws Exception {
        // Starts the server without logging in, so the upload is rejected and the page receives
        // 401.
        Apps.server();
        enterRoom();
        recordAndUpload();
        assertTrue(Apps.await(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).startsWith("javascript:finishSVideo(401,"), 10000));
        assertTrue(activity.isFinishing());
    }
}
