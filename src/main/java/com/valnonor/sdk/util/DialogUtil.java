/*
 * Holds at most one loading dialog in a static field. Showing a new dialog first dismisses the
 * previous one, and the back key cannot cancel it.
 */
package com.valnonor.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载对话框
 */
public class DialogUtil {
	private static ProgressDialog dialog;

	public static void showDialog(Context context, String msg) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the old dialog and its
		// context are released.
		dialog = null;
	}

	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
