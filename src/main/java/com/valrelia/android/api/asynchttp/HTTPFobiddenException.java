/*
 * Thrown by HttpManager.executeForBytes for status 403; catching HttpException also catches it.
 */
package com.valrelia.android.api.asynchttp;

import org.apache.http.HttpException;

/** The server answered HTTP 403. */
public class HTTPFobiddenException extends HttpException {
	public HTTPFobiddenException(String message) {
		super(message);
	}
}
