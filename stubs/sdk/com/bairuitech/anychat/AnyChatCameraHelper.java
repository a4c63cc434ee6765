package com.bairuitech.anychat;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Stand-in for the AnyChat video SDK's camera helper (used when option 95 is 3): plain, it keeps
 * the selected camera of two and opens none.
 */
public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    private int camera;

    public void SetContext(Context context) {
    }

    public int GetCameraNumber() {
        return 2;
    }

    public void SelectVideoCapture(int index) {
        camera = index;
    }

    public void SelectCamera(int index) {
        camera = index;
    }

    public void SwitchCamera() {
        camera = 1 - camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
