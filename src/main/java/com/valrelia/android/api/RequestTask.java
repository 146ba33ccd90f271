package com.valrelia.android.api;

import com.valrelia.android.model.AppConfig;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/** One request to the SDK's servers, run against each host of a list until one answers. */
public abstract class RequestTask {

	public void addCommonParams(Map<String, String> params) {
		params.put("timestamp", String.valueOf(ConfigManager.getElapsedMillis()));
		params.put("platform", "android");
		params.put("version", AppConfig.version);
	}

	public abstract Object execute(String baseUrl) throws ValreLiaExceptionCode, IOException, HttpException;

	/**
	 * Runs on the hosts of event ("login", "pay", "gameInfoc") in their order: a host that can't
	 * be reached is demoted and the next one tried; the one that answers is promoted.
	 */
	public Object executeOnHosts(String event) throws ValreLiaExceptionCode, IOException, HttpException {
		ConfigManager config = ConfigManager.getInstance();
		int count = event.equals("login") ? config.getLoginHosts().size()
				: event.equals("pay") ? config.getPayHosts().size() : config.getGameInfocHosts().size();
		IOException failure = new IOException("no host for " + event);
		for (int i = 0; i < count; i++) {
			String host = config.getHost(0, event);
			try {
				Object result = execute(host);
				config.promoteHost(host, event);
				return result;
			} catch (IOException e) {
				failure = e;
				config.demoteHosts(1, event);
			}
		}
		throw failure;
	}

	/** The server's JSON answer; a non-zero "code" throws it with the server's message. */
	public static JSONObject parseAnswer(String text) throws ValreLiaExceptionCode {
		if (text == null || text.length() == 0) {
			throw new ValreLiaExceptionCode(ValreLiaExceptionCode.E_RESPONSE_EMPTY, "invalid response");
		}
		try {
			JSONObject answer = new JSONObject(text);
			int code = answer.optInt("code", ValreLiaExceptionCode.E_FAIL);
			if (code != ValreLiaExceptionCode.S_OK) {
				throw new ValreLiaExceptionCode(code, answer.optString("message"));
			}
			return answer;
		} catch (JSONException e) {
			throw new ValreLiaExceptionCode(ValreLiaExceptionCode.E_JSON_RESOLVE_ERROR, e.getMessage());
		}
	}
}
