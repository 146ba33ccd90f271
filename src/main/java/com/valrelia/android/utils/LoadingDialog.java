package com.valrelia.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time. dismiss() may be called from any thread: Dialog posts the
 * dismissal to its own thread.
 */
public class LoadingDialog {
	private static ProgressDialog dialog;

	public static synchronized void show(Context context, String title, int messageId, boolean indeterminate, boolean cancelable) {
		dismiss();
		dialog = ProgressDialog.show(context, title, context.getString(messageId), indeterminate, cancelable);
	}

	public static synchronized void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}
			dialog = null;
		}
	}
}
