/*
 * Imitates the AnyChat core with no native code and no server, so nothing is ever connected or
 * streamed. Options live in static maps shared by every caller, and getInstance ignores its
 * context. Connect reports success whenever the server name is non-empty and the port positive.
 * Login makes the user id from the user name's hash instead of getting one from a server, and a
 * snapshot is always a plain grey 32x24 JPEG.
 */
package com.bairuitech.anychat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AnyChat video SDK's core (native code and its video server can't be had
 * here). Only the members the app calls: events come on the main thread in the SDK's order
 * (connect, login, enter room); a recording and a snapshot are written as real files into the
 * folders set by options 12 and 13 and reported through the record event.
 */
public class AnyChatCoreSDK {
    public static AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();
    private static final Map<Integer, Integer> intOptions = new HashMap<Integer, Integer>();
    private static final Map<Integer, String> stringOptions = new HashMap<Integer, String>();
    private static final String[] VIDEO_CAPTURES = {"Camera Back", "Camera Front"};
    private static AnyChatCoreSDK instance;

    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private AnyChatRecordEvent recordEvent;
    private String curVideoCapture = VIDEO_CAPTURES[0];
    private int userId = -1;
    private long recordStart = -1;

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        baseEvent = event;
    }

    public void SetRecordSnapShotEvent(AnyChatRecordEvent event) {
        recordEvent = event;
    }

    public int InitSDK(int osVersion, int flags) {
        return 0;
    }

    public static int SetSDKOptionString(int option, String value) {
        stringOptions.put(option, value);
        return 0;
    }

    public static int SetSDKOptionInt(int option, int value) {
        intOptions.put(option, value);
        return 0;
    }

    public static int GetSDKOptionInt(int option) {
        Integer value = intOptions.get(option);
        return value == null ? 0 : value;
    }

    public int Connect(String server, final int port) {
        final boolean success = server != null && server.length() > 0 && port > 0;
        handler.post(new Runnable() {
            public void run() {
                baseEvent.OnAnyChatConnectMessage(success);
            }
        });
        return 0;
    }

    public int Login(String user, String password) {
        userId = Math.abs(user.hashCode() % 100000);
        handler.post(new Runnable() {
            public void run() {
                baseEvent.OnAnyChatLoginMessage(userId, 0);
            }
        });
        return 0;
    }

    public int EnterRoom(final int roomId, String password) {
        handler.post(new Runnable() {
            public void run() {
                baseEvent.OnAnyChatEnterRoomMessage(roomId, 0);
            }
        });
        return 0;
    }

    public int LeaveRoom(int roomId) {
        recordStart = -1;
        return 0;
    }

    public int Logout() {
        userId = -1;
        return 0;
    }

    public String[] EnumVideoCapture() {
        return VIDEO_CAPTURES.clone();
    }

    public String GetCurVideoCapture() {
        return curVideoCapture;
    }

    public int SelectVideoCapture(String device) {
        curVideoCapture = device;
        return 0;
    }

    public int UserCameraControl(int user, int open) {
        return 0;
    }

    public int UserSpeakControl(int user, int open) {
        return 0;
    }

    /**
     * start 1 begins a recording; start 0 ends a running one, writes its file into the folder of
     * option 12 and reports it.
     */
    public int StreamRecordCtrlEx(int user, int start, final int flags, final int param, final String userStr) {
        if (start == 1) {
            recordStart = SystemClock.elapsedRealtime();
            return 0;
        }
        if (recordStart < 0) {
            return 0;
        }
        final int elapse = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
        recordStart = -1;
        final File file = new File(stringOptions.get(12), System.currentTimeMillis() + ".mp4");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(("AnyChat recording of user " + userId + " from " + curVideoCapture + ", " + elapse + " s").getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            return -1;
        }
        handler.post(new Runnable() {
            public void run() {
                recordEvent.OnAnyChatRecordEvent(userId, 0, file.getPath(), elapse, flags, param, userStr);
            }
        });
        return 0;
    }

    /**
     * Writes a JPEG image into the folder of option 13 and reports it.
     */
    public int SnapShot(int user, final int flags, final int param) {
        final File file = new File(stringOptions.get(13), System.currentTimeMillis() + ".jpg");
        int error = 0;
        try {
            Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            error = -1;
        }
        final int errorCode = error;
        handler.post(new Runnable() {
            public void run() {
                recordEvent.OnAnyChatSnapShotEvent(userId, errorCode, file.getPath(), flags, param, "");
            }
        });
        return errorCode;
    }
}
