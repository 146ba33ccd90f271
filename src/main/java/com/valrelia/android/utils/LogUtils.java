package com.valrelia.android.utils;

import android.util.Log;

/**
 * The SDK's log: every line under one tag unless a tag is given.
 */
public class LogUtils {
	public static final String TAG = "ValreLia";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void printExceptionStackTrace(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
