/*
 * Places the web-app cache directory in the app's internal files and empties directories
 * recursively.
 */
package com.torvora.dberapp.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录及清理
 */
public class CacheUtils {

    /**
     * 补丁包下载和解压的根目录，不在WebView缓存目录之下
     */
    public static String getCachePath(Context context) {
        // For example, <filesDir>/crh_webapp.
        return new File(context.getFilesDir(), "crh_webapp").getPath();
    }

    /**
     * 解压后web应用所在目录，即缓存根目录
     */
    public static String getDownloadDir(Context context) {
        // Returns the same path as getCachePath.
        return getCachePath(context);
    }

    /**
     * 清空目录内容，目录本身保留
     */
    public static void clearCache(Context context, String path) {
        // listFiles returns null for a path that is missing or not a directory. Nothing is deleted
        // then.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty. Failed
     * deletes are ignored.
     */
    public static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
