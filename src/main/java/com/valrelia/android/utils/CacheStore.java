/*
 * Reads and writes strings in one private SharedPreferences file: get returns null for a missing
 * key, and put writes through commit, which blocks until the value is on disk.
 */
package com.valrelia.android.utils;

import android.content.Context;

/**
 * Small string values kept in the app's private preferences.
 */
public class CacheStore {
	private static final String NAME = "valrelia_cache";

	public static String get(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void put(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
