/*
 * Runs one Apache HttpClient request per call, reads the whole body into memory, and maps the
 * status to either a return value or an exception.
 */
package com.valrelia.android.api.asynchttp;

import android.content.Context;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class HttpManager {
	public static String executeForString(Context context, HttpUriRequest request) throws IOException, HttpException {
		// Decodes the body as UTF-8, whatever charset the server names.
		return new String(executeForBytes(context, request), "UTF-8");
	}

	/**
	 * The body of a 200 answer. 403 throws HTTPFobiddenException, any other status HttpException;
	 * a host that can't be reached throws IOException.
	 */
	public static byte[] executeForBytes(Context context, HttpUriRequest request) throws IOException, HttpException {
		// A new client is made per call and shut down in the finally block, so no connection
		// outlives the request; connecting times out after 5 s, and reading times out after 15 s
		// without data.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status checks, so the entity is consumed either way; a
			// missing entity gives an empty array.
			byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			// 403 must be tested before the 200 check, or it would be thrown as a plain
			// HttpException instead of the subtype.
			if (status == 403) {
				throw new HTTPFobiddenException("HTTP 403 " + request.getURI());
			}
			if (status != 200) {
				throw new HttpException("HTTP " + status + " " + request.getURI());
			}
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
