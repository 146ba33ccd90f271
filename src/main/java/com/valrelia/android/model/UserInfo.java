package com.valrelia.android.model;

import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.utils.CacheStore;
import com.valrelia.android.utils.Serializer;

/** The stored login, in the app's private storage. */
public class UserInfo {
	private static final String KEY = "valrelia_user";
	private final Context context;

	public UserInfo(Context context) {
		this.context = context;
	}

	/** The stored user, or null when nobody is logged in. */
	public UserParcelable getUser() {
		Object user = Serializer.deserialize(CacheStore.get(context, KEY));
		if (user instanceof UserParcelable && !TextUtils.isEmpty(((UserParcelable) user).uid)) {
			return (UserParcelable) user;
		}
		return null;
	}

	/** Like getUser, but an empty user instead of null. */
	public UserParcelable load() {
		UserParcelable user = getUser();
		return user != null ? user : new UserParcelable();
	}

	public void save(UserParcelable user) {
		CacheStore.put(context, KEY, Serializer.serialize(user));
	}
}
