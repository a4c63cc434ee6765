/*
 * Looks up resource ids by type and name in the app's own package, using a context stored once in
 * a static field.
 */
package com.torvora.dberapp.common;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class ResourceHelper {
    private static Context context;

    public static void setContext(Context c) {
        // Stores the application context, so the reference does not tie up the activity that was
        // passed in.
        context = c.getApplicationContext();
    }

    public static int getResourceId(String type, String name) {
        // Throws NullPointerException if setContext has not run yet. Returns 0 when no resource
        // matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
