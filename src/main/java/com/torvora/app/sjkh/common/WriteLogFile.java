/*
 * Writes each message to logcat and appends it with a timestamp to sjkh/log.txt on external
 * storage.
 */
package com.torvora.app.sjkh.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 写日志到存储卡 sjkh/log.txt
 */
public class WriteLogFile {

    public static void witeLog(String msg) {
        Log.i("WriteLogFile", msg);
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "sjkh");
            // The result of mkdirs is ignored. If the directory cannot be made, FileWriter throws
            // and the catch below handles it.
            dir.mkdirs();
            FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
            // Produces lines such as "2000-01-31 13:05:09 msg". The true flag above makes each
            // call append.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg + "\n");
            writer.close();
        } catch (Exception e) {
            // A failed file write is only printed. The logcat line has already been written.
            e.printStackTrace();
        }
    }
}
