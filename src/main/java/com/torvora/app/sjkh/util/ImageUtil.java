/*
 * Image helpers.
 */
package com.torvora.app.sjkh.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 图片文件转Base64，读取失败时返回空串
     */
    public static String imgToBase64(String path) {
        try {
            File file = new File(path);
            // Allocates the whole file size up front, cast to int, and reads it all into memory.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = 0;
            // A single read may return fewer bytes than asked for, so reading repeats until the
            // array is full.
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            in.close();
            // NO_WRAP gives one line without line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // An empty file also yields "", so "" does not by itself mean the read failed.
            return "";
        }
    }
}
