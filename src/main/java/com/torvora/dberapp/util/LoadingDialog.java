package com.torvora.dberapp.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {

	private Activity activity;

	public ProgressDialog dialog;

	public LoadingDialog(Activity act) {
		this.activity = act;
	}

	/**
	 * 显示Loading提示框
	 */
	public void show(String msg) {
		// The dialog is created lazily and reused, so later calls only change its message.
		if (dialog == null) {
			createDialog();
		}
		dialog.setMessage(msg);
		// Showing a dialog over a finishing activity can fail with a window token error, so it is
		// skipped then.
		if (!activity.isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void createDialog() {
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍等...");
		dialog.setCancelable(false);
	}

	/**
	 * 取消对话框
	 */
	public void dismiss() {
		// A finishing activity still dismisses its dialog, so that its window does not leak.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
