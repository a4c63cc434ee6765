/*
 * Forwards both calls to ResourceHelper, so setContext must run before getIdByName.
 */
package com.torvora.app.sjkh.common;

import android.content.Context;

import com.torvora.dberapp.common.ResourceHelper;

/**
 * 按名称查找资源id，与ResourceHelper同一查找
 */
public class MResource {

    public static void setContext(Context context) {
        ResourceHelper.setContext(context);
    }

    /**
     * The result is 0 when no resource of that type and name exists.
     */
    public static int getIdByName(String type, String name) {
        return ResourceHelper.getResourceId(type, name);
    }
}
