/*
 * Shows short toasts from a string resource id or from plain text, and long ones through
 * showMessage. Each call builds a new Toast, so it must run on a thread with a Looper.
 */
package com.valrelia.android.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void show(Context context, int messageId) {
		show(context, context.getString(messageId));
	}

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** For longer texts, such as a server's error message. */
	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
