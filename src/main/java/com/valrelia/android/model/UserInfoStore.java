package com.valrelia.android.model;

import android.content.Context;

/** Where the accounts that logged in on this device are kept, beside the current one in UserInfo. */
public class UserInfoStore {
	private final Context context;

	public UserInfoStore(Context context) {
		this.context = context.getApplicationContext();
	}
}
