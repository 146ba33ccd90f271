/*
 * onFailed carries a server error code and onError a network or HTTP failure, as UserInfoTask
 * calls them.
 */
package com.valrelia.android.callbacklistener;

import android.os.Bundle;

public interface CallbackListener {
	void onSuccess(Bundle bundle);

	void onFailed(ValreLiaError error);

	void onError(ValreLiaError error);
}
