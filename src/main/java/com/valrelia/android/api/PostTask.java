/*
 * Performs one POST to path on a given base URL. The game's identity fields are joined with the
 * caller's params and the common params, then signed and sent. parseAnswer turns the reply text
 * into the result.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.api.asynchttp.HttpManager;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpPost;

import java.io.IOException;
import java.util.Map;

/** A signed form POST to path; its result is the server's JSON answer. */
public class PostTask extends RequestTask {
	private final Context context;
	private final String path;
	private final Map<String, String> params;

	public PostTask(Context context, String path, Map<String, String> params) {
		this.context = context;
		this.path = path;
		this.params = params;
	}

	@Override
	public Object execute(String baseUrl) throws ValreLiaExceptionCode, IOException, HttpException {
		Map<String, String> all = AccountService.buildParams(context);
		// Caller params override identity fields with the same name.
		all.putAll(params);
		addCommonParams(all);
		// Signing comes last, so every field added above is covered by the hash.
		AccountService.signParams(all);
		HttpPost post = HttpDNSConfig.queryCachePost(baseUrl + path, all);
		return parseAnswer(HttpManager.executeForString(context, post));
	}
}
