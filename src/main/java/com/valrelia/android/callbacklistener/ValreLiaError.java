/*
 * An immutable pair of code and message handed to listeners; UserInfoTask fills it from a
 * ValreLiaExceptionCode's code, or from E_FAIL with an exception message.
 */
package com.valrelia.android.callbacklistener;

public class ValreLiaError {
	private final int errorCode;
	private final String errorMessage;

	public ValreLiaError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
