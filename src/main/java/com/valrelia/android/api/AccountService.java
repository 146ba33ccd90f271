/*
 * Builds, signs and sends account requests. buildParams supplies the game's identity fields, and
 * signParams adds an MD5 sign; PostTask uses both for each POST. login, register and fetchAuth
 * send to the "login" hosts through executeOnHosts. retryLogin repeats a refused login with a
 * token and merges the fetched user into the given auth.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.UserInfo;
import com.valrelia.android.model.UserParcelable;

import org.apache.http.HttpException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Account requests to the login hosts. */
public class AccountService {

	/** The game's identity, sent with every request. */
	public static Map<String, String> buildParams(Context context) {
		// Returns a new map on each call, so callers may add to it. Values are whatever AppConfig
		// holds at that moment.
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchant_id", AppConfig.merchantId);
		params.put("app_id", AppConfig.appId);
		params.put("server_id", AppConfig.serverId);
		params.put("channel_id", AppConfig.channel);
		params.put("sdk_type", AppConfig.sdkTag);
		return params;
	}

	/**
	 * sign = md5 of the params sorted by name as "k=v&k=v", followed by the app key.
	 */
	public static void signParams(Map<String, String> params) {
		// Any old sign is removed first, so it never feeds its own hash and signing twice gives
		// the same value.
		params.remove("sign");
		StringBuilder text = new StringBuilder();
		// TreeMap sorts keys in String order, so the text does not depend on HashMap order; a null
		// value is written as empty. Example: {b=2, a=1} with app key K is hashed as "a=1&b=2K".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		text.append(AppConfig.appKey);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			// %032x pads to 32 lowercase hex digits, keeping any leading zeros that BigInteger's
			// number form would drop.
			params.put("sign", String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void appendExtraParams(Context context, Map<String, String> params, String baseUrl) {
		params.put("https", baseUrl.startsWith("https") ? "1" : "0");
		params.put("model", String.valueOf(Build.MODEL));
		params.put("os_ver", String.valueOf(Build.VERSION.RELEASE));
	}

	/** Drops the stored login. */
	public void clearAccountCache(Context context) {
		new UserInfo(context).save(new UserParcelable());
	}

	/** After a refused password login: logs in again with the token that the server handed out. */
	public ValreLiaAuth retryLogin(Context context, String userId, String token, String uid, String accessKey, String check, ValreLiaAuth auth)
			throws ValreLiaExceptionCode, IOException, HttpException {
		// A token already in auth wins over the token argument. With neither, the retry fails with
		// the not-logged-in code before any request is sent.
		String retryToken = TextUtils.isEmpty(auth.token) ? token : auth.token;
		if (TextUtils.isEmpty(retryToken)) {
			throw new ValreLiaExceptionCode(ValreLiaExceptionCode.E_ACCOUNT_IS_NOT_LOGIN, "login refused");
		}
		// Sends scene 0 and merges the fetched fields into the caller's auth, which is the object
		// returned.
		auth.merge(fetchAuth(context, userId, retryToken, uid, accessKey, 0, check));
		return auth;
	}

	/** The user that token belongs to, from the login hosts; a token the server refuses throws its code. */
	public ValreLiaAuth fetchAuth(Context context, String userId, String token, String uid, String accessKey, int scene, String under18Flag)
			throws ValreLiaExceptionCode, IOException, HttpException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_key", token);
		params.put("user_id", userId);
		params.put("uid", uid);
		params.put("scene", String.valueOf(scene));
		params.put("check", under18Flag);
		JSONObject answer = (JSONObject) new PostTask(context, "/api/client/user.info", params).executeOnHosts("login");
		ValreLiaAuth auth = new ValreLiaAuth();
		auth.readAnswer(answer.toString(), context);
		return auth;
	}

	public ValreLiaAuth login(Context context, String userId, String pwd) throws ValreLiaExceptionCode, IOException, HttpException {
		// Passes empty strings for the remaining arguments and a fresh ValreLiaAuth; the task's
		// result on the login hosts is cast to ValreLiaAuth.
		return (ValreLiaAuth) new LoginRequestTask(this, context, userId, pwd, "", "", "", new ValreLiaAuth(), "").executeOnHosts("login");
	}

	/** The new account's answer, as JSON text. */
	public String register(Context context, String userId, String pwd, String captcha) throws ValreLiaExceptionCode, IOException, HttpException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("pwd", pwd);
		params.put("captcha", captcha);
		JSONObject answer = (JSONObject) new PostTask(context, "/api/client/reg", params).executeOnHosts("login");
		// code is dropped, so the text handed back holds only the answer's other fields.
		answer.remove("code");
		return answer.toString();
	}
}
