package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A login as the server answers it: the token and the user's fields. */
public class ValreLiaAuth {
	/** The access token. */
	public String token;
	public String uid;
	public String username;
	public String nickname;
	public String accessToken;
	public String refreshToken;
	public long expireIn;
	public long longExpireIn;
	public String avatar;
	public String sAvatar;

	/** Reads a login or user answer; an error code in it is thrown. */
	public void readAnswer(String json, Context context) throws ValreLiaExceptionCode {
		JSONObject answer = RequestTask.parseAnswer(json);
		uid = answer.optString("uid", uid);
		username = answer.optString("uname", username);
		nickname = answer.optString("nickname", nickname);
		accessToken = answer.optString("access_key", accessToken);
		token = accessToken;
		refreshToken = answer.optString("refresh_token", refreshToken);
		expireIn = answer.optLong("expires", expireIn);
		longExpireIn = answer.optLong("long_expires", longExpireIn);
		avatar = answer.optString("face", avatar);
		sAvatar = answer.optString("s_face", sAvatar);
	}

	/** The password-timeout answer carries a token to log in with again instead of the password. */
	public void readRetryToken(String json) {
		try {
			token = new JSONObject(json).optString("access_key", token);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}

	/** Takes over the fields that the fetched user has. */
	public void merge(ValreLiaAuth user) {
		if (user == null) {
			return;
		}
		uid = user.uid != null ? user.uid : uid;
		username = user.username != null ? user.username : username;
		nickname = user.nickname != null ? user.nickname : nickname;
		avatar = user.avatar != null ? user.avatar : avatar;
		sAvatar = user.sAvatar != null ? user.sAvatar : sAvatar;
		if (user.accessToken != null) {
			accessToken = user.accessToken;
			token = user.accessToken;
			expireIn = user.expireIn;
		}
	}
}
