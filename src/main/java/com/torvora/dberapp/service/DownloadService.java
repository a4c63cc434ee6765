/*
 * Runs one update check and download through Downloader as a started service, using the directory
 * and version-check URL passed as intent extras and handing the ResultReceiver along. Each of the
 * four callbacks records its outcome in shared preferences where needed, announces it with a
 * broadcast and stops the service. Other components therefore learn the result only through these
 * broadcasts and the stored preference values.
 */
package com.torvora.dberapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.torvora.dberapp.bean.VersionBean;
import com.torvora.dberapp.util.Downloader;
import com.torvora.dberapp.util.PrefsHelper;

public class DownloadService extends Service {

    public static final String TAG = DownloadService.class.getSimpleName();


    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, ">>>>>>>>>>>onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, ">>>>>>>>>>>onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, ">>>>>>>>>>>onStartCommand");
        // A restart by the system brings a null intent, and a start without extras has nothing to
        // check: the service stops without being restarted.
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String dir = intent.getExtras().getString("dir");
        String checkVersionUrl = intent.getExtras().getString("checkVersionUrl");
        // Passed through to Downloader untouched; this service never sends on it itself.
        ResultReceiver rec = intent.getParcelableExtra("receiver");
        Log.e(TAG, ">>>>>>>>>>>>>进入service and dir=" + dir + " and checkVersionUrl=" + checkVersionUrl);
        // Only the callbacks call stopSelf, so the service stays alive until Downloader reports
        // one of the four outcomes.
        new Downloader(getApplicationContext(), true).checkAndUpdate(getApplicationContext(), rec, checkVersionUrl, dir, new Downloader.DownloadCallback() {
            @Override
            public void onDownloaded(VersionBean version) {
                Log.e(TAG, ">>>>>>>>下载成功");
                // Marks the version as downloaded before it is logged; the values saved below use
                // only its version string and directory.
                version.setFlag(true);
                Log.e(TAG, ">>>>>>DownloadService>>>>onSuccess>>>version" + version.toString());
                PrefsHelper.savePreference(getApplicationContext(), "checkVesion", version.getVersion());
                Intent intent = new Intent();
                intent.setAction("com.torvora.sjkh.app.DOWNLOAD_CHANGED");
                // The preference is written before the broadcast goes out, so a receiver reading
                // newUrl on DOWNLOAD_CHANGED sees the new directory, because apply updates the
                // in-memory copy at once.
                PrefsHelper.savePreference(getApplicationContext(), "newUrl", version.getSdcardDir());
                sendBroadcast(intent);
                Log.e(TAG, ">>>>>>>发送广播通知更新UI");
                stopSelf();
            }

            @Override
            public void onError() {
                Log.e(TAG, ">>>>>>>>下载失败");
                // Only the error path sets downloadOver; the other outcomes leave it unchanged.
                PrefsHelper.savePreference(getApplicationContext(), "downloadOver", true);
                Intent intent = new Intent();
                intent.setAction("com.torvora.sjkh.app.DOWNLOAD_ERROR");
                sendBroadcast(intent);
                stopSelf();
            }

            @Override
            public void onUseLocal(VersionBean version) {
                Log.e(TAG, ">>>>>>>>本地已有");
                Intent intent = new Intent();
                intent.setAction("com.torvora.sjkh.app.DOWNLOAD_CHANGED");
                // Unlike onDownloaded, a local copy updates only newUrl and leaves checkVesion
                // unchanged, yet it sends the same DOWNLOAD_CHANGED action.
                PrefsHelper.savePreference(getApplicationContext(), "newUrl", version.getSdcardDir());
                sendBroadcast(intent);
                stopSelf();
            }

            @Override
            public void onLoadResources() {
                Intent intent = new Intent();
                // Signals that bundled assets should be loaded, and writes no preference.
                intent.setAction("com.torvora.sjkh.app.LOAD_ASSETS");
                sendBroadcast(intent);
                stopSelf();
            }
        });
        // The default return value lets the system restart the service after it is killed, with a
        // null intent that the check above stops.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
