package com.valrelia.android.pay.model;

/** A billing failure with the billing service's response code. */
public class IabException extends Exception {
	private final int response;

	public IabException(int response, String message) {
		super(message + " (response: " + response + ")");
		this.response = response;
	}

	public int getResponse() {
		return response;
	}
}
