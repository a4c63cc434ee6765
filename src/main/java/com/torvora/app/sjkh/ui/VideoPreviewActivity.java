/*
 * Plays the video file named by the videoFilePath extra full screen, starting right away.
 */
package com.torvora.app.sjkh.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放录制好的视频，文件路径为extra videoFilePath
 */
public class VideoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        // The MediaController adds on-screen play, pause and seek controls.
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("videoFilePath"));
        // Playback starts at once, without waiting for a tap.
        videoView.start();
    }
}
