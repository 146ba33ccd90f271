package com.valrelia.android.model;

import android.content.Context;

import com.valrelia.android.utils.CacheStore;
import com.valrelia.android.utils.Serializer;

/** The stored tourist account, in the app's private storage. */
public class TouristInfo {
	private static final String KEY = "valrelia_tourist";
	private final Context context;

	public TouristInfo(Context context) {
		this.context = context;
	}

	/** The stored tourist, or null when there is none. */
	public TouristUserParceable getTourist() {
		Object tourist = Serializer.deserialize(CacheStore.get(context, KEY));
		return tourist instanceof TouristUserParceable ? (TouristUserParceable) tourist : null;
	}

	public TouristUserParceable load() {
		TouristUserParceable tourist = getTourist();
		return tourist != null ? tourist : new TouristUserParceable();
	}

	public void save(TouristUserParceable tourist) {
		CacheStore.put(context, KEY, Serializer.serialize(tourist));
	}

	/** Sets one text field of the stored tourist: nickname, avatar or s_avatar. */
	public void saveField(String name, String value) {
		TouristUserParceable tourist = load();
		if ("nickname".equals(name)) {
			tourist.nickname = value;
		} else if ("avatar".equals(name)) {
			tourist.avatar = value;
		} else if ("s_avatar".equals(name)) {
			tourist.s_avatar = value;
		} else {
			return;
		}
		save(tourist);
	}
}
