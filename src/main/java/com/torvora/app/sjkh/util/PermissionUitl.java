/*
 * Shows a dialog for missing permissions that ends the given activity when confirmed.
 */
package com.torvora.app.sjkh.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 权限未开启的提示
 */
public class PermissionUitl {

    public static void showInitPermissonsFail(final Activity activity, String msg) {
        // Not cancelable, so back or an outside tap cannot dismiss it. Only "确定" closes it.
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the activity that asked for the permissions, not just the dialog.
                        activity.finish();
                    }
                }).show();
    }
}
