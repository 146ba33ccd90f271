package com.valrelia.android.model;

import android.content.Context;

/** The device's account store, which LoginTask holds beside UserInfo; nothing reads from it yet. */
public class UserInfoStore {
	private final Context context;

	public UserInfoStore(Context context) {
		this.context = context.getApplicationContext();
	}
}
