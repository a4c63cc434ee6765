/*
 * Drives SingleVideoActivity through its taps and time limits with two fake cameras and mounted
 * storage. The tests cover the camera flip, taps to stop after 3 and 5 seconds, and an automatic
 * stop between 9 and 11 seconds. They also cover the preview path, a successful upload reporting
 * the file size, two retries after a failed upload, a cancel that reports 401, and a recorder that
 * cannot be prepared. The preview activity is checked on its own.
 */
package com.torvora.app.sjkh.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.torvora.app.sjkh.MainActivity;
import com.torvora.dberapp.Apps;
import com.torvora.dberapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleVideoTest {
    private MainActivity page;
    private SingleVideoActivity activity;

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The account-opening page starts the recording; the device's surface comes up. */
    private void record(String texts) throws Exception {
        page = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ((MainActivity.SjkhHandle) shadowOf(webView()).getJavascriptInterface("sjkhHandle")).recordVideo("upload", texts, "");
        // Makes the window visible so that timers on the screen tick.
        activity = Apps.shown(Robolectric.buildActivity(SingleVideoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get());
        SurfaceView surface = activity.findViewById(R.id.surfaceView1);
        // surfaceCreated is called by hand with the shadow's fake holder, so the camera opens on
        // it.
        activity.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
    }

    private WebView webView() {
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void elapse(long millis) {
        // Advances the main looper's clock, so delayed messages and time limits fire without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void upload() {
        // A tap on a finished recording opens the confirmation dialog, whose positive button
        // starts the upload.
        click(R.id.imageView_start);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsFlipsStopsReRecordsAndUploadsResultToPage() throws Exception {
        Apps.login();
        record("第一段\n第二段");
        // The front camera, id 1, opens first. The flip switches to the back camera, id 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.imageView_overturn);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        click(R.id.imageView_start);
        elapse(3000);
        // A tap 3 seconds in leaves textView_reRecord hidden.
        click(R.id.imageView_start);
        assertEquals(View.GONE, activity.findViewById(R.id.textView_reRecord).getVisibility());
        elapse(2000);
        // Another tap 5 seconds in shows textView_reRecord.
        click(R.id.imageView_start);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_reRecord).getVisibility());

        // A re-record hides the button and starts over. The take is still running at 9 seconds and
        // has stopped by itself at 11 seconds.
        click(R.id.textView_reRecord);
        assertEquals(View.GONE, activity.findViewById(R.id.textView_reRecord).getVisibility());
        elapse(9000);
        assertEquals(View.GONE, activity.findViewById(R.id.textView_reRecord).getVisibility());
        elapse(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_reRecord).getVisibility());

        click(R.id.imageView_timebg);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        String video = new File(Environment.getExternalStorageDirectory(), "SJKH_VIDEO/svideo_temp.mp4").getPath();
        // The preview gets the fixed path SJKH_VIDEO/svideo_temp.mp4 on external storage.
        assertEquals(video, preview.getStringExtra("videoFilePath"));

        // "recorded video" is 14 UTF-8 bytes, so the reported JSON must end with "size":14
        // followed by the file path.
        Files.write(new File(video).toPath(), "recorded video".getBytes(StandardCharsets.UTF_8));
        upload();
        assertTrue(Apps.await(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).startsWith("javascript:finishSVideo(200,'{\"name\":\""), 10000));
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("\"size\":14}','" + video + "','')"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUploadRetriesTwiceThenCancelReportsErrorToPage() throws Exception {
        // The server runs without a login, so the upload gets 401.
        Apps.server();
        record("");
        click(R.id.imageView_start);
        elapse(6000);
        // Overwrites the take with one byte before the upload.
        Files.write(new File(Environment.getExternalStorageDirectory(), "SJKH_VIDEO/svideo_temp.mp4").toPath(), new byte[]{1});
        upload();
        // Waits until uploadVedioTimes has reached 2 and an AlertDialog titled "上传失败" is showing.
        assertTrue(Apps.await(() -> activity.uploadVedioTimes == 2 && ShadowDialog.getLatestDialog().getClass() == AlertDialog.class
                && ShadowDialog.getLatestDialog().isShowing() && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().equals("上传失败"), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Apps.await(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).startsWith("javascript:finishSVideo(401,"), 2000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedRecorderPreparationLeavesNothingForTheTimeLimitOrATapToStop() throws Exception {
        record("");
        // Unmounting storage after the surface is up makes recorder preparation fail on start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(R.id.imageView_start);
        elapse(6000);
        // Neither the 6-second wait nor a second tap ends a recording here, so textView_reRecord
        // stays hidden.
        click(R.id.imageView_start);
        assertEquals(View.GONE, activity.findViewById(R.id.textView_reRecord).getVisibility());
    }

    @Test
    public void previewPlaysTheGivenFile() {
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent().putExtra("videoFilePath", "/sdcard/SJKH_VIDEO/svideo_temp.mp4")).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/SJKH_VIDEO/svideo_temp.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
