/*
 * A Serializable record kept by TouristInfo; serialVersionUID is pinned at 1, so stored data still
 * reads after compatible field changes.
 */
package com.valrelia.android.model;

import java.io.Serializable;

/** A tourist (guest) account as stored on the device. */
public class TouristUserParceable implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public long uid;
	public String access_token;
	public String refresh_token;
	public long expire_in;
	public long last_login_time;
	public boolean is_login;
	public String nickname;
	public String avatar;
	public String s_avatar;

	@Override
	public TouristUserParceable clone() {
		// Object.clone gives a shallow copy, which is enough here because every field is a
		// primitive or an immutable String.
		try {
			return (TouristUserParceable) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
