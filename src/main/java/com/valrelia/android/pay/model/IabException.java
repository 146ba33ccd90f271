package com.valrelia.android.pay.model;

/** A billing failure, with the billing service's response code in its message. */
public class IabException extends Exception {
	public IabException(int response, String message) {
		super(message + " (response: " + response + ")");
	}
}
