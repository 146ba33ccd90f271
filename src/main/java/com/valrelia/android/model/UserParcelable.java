/*
 * A Serializable record kept by UserInfo and cloned by UserInfoTask before updates; uid defaults
 * to "", which UserInfo.getUser treats as no login.
 */
package com.valrelia.android.model;

import java.io.Serializable;

/** The logged-in user as stored on the device. */
public class UserParcelable implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public String uid = "";
	public String username;
	public String nickname;
	public String access_token;
	public String refresh_token;
	public String third_accessKey;
	public long expire_in;
	public long long_expire_in;
	public String avatar;
	public String s_avatar;
	public long last_login_time;

	@Override
	public UserParcelable clone() {
		try {
			// A shallow copy suffices because every field is a primitive or an immutable String,
			// so changes to the clone never reach the original.
			return (UserParcelable) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
