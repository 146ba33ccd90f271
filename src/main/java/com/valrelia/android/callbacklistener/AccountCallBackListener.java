package com.valrelia.android.callbacklistener;

/** Told when the server no longer accepts the stored login. */
public interface AccountCallBackListener {
	void onAccountInvalid();
}
