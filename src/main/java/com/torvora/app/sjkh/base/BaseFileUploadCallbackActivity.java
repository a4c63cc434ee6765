/*
 * Base for activities that receive upload results, with a blocking progress dialog around the
 * upload. Subclasses must implement the status-code callbacks; the single-string overloads do
 * nothing unless overridden.
 */
package com.torvora.app.sjkh.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 文件上传结果回调的Activity基类，FileUploadUtil上传结束后调用successDo/failDo
 */
public abstract class BaseFileUploadCallbackActivity extends Activity {
    /**
     * Only the most recent dialog is kept, so showing a second one before dismissing the first
     * leaves the first one unreachable.
     */
    private ProgressDialog progressDialog;

    /**
     * FileUploadUtil passes the HTTP status and the response body as text, or "" when there is no
     * body.
     */
    public abstract void successDo(int code, String body);

    public abstract void failDo(int code, String msg);

    public void successDo(String result) {
    }

    public void failDo(String result) {
    }

    public void showProgressDialog(Context context, String msg) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        // Not cancelable, so it stays on screen until dismissProgressDialog is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
