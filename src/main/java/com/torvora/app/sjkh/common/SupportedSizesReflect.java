/*
 * Reads the camera's supported picture or preview sizes by calling the Camera.Parameters method of
 * the same name through reflection.
 */
package com.torvora.app.sjkh.common;

import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.List;

/**
 * 通过反射取相机支持的尺寸，不支持时返回null
 */
public class SupportedSizesReflect {

    public static List<Size> getSupportedPictureSizes(Camera.Parameters parameters) {
        return getSizes(parameters, "getSupportedPictureSizes");
    }

    public static List<Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
        return getSizes(parameters, "getSupportedPreviewSizes");
    }

    @SuppressWarnings("unchecked")
    private static List<Size> getSizes(Camera.Parameters parameters, String methodName) {
        try {
            // Any failure is caught, whether the method is missing or the call throws, and the
            // result is then null, so callers must check for null.
            return (List<Size>) Camera.Parameters.class.getMethod(methodName).invoke(parameters);
        } catch (Exception e) {
            return null;
        }
    }
}
