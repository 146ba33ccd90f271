/*
 * Order outcome callback: every method names the order by outTradeNo, and success adds bsTradeNo.
 */
package com.valrelia.android.callbacklistener;

public interface OrderCallbackListener {
	void onSuccess(String outTradeNo, String bsTradeNo);

	void onFailed(String outTradeNo, ValreLiaError error);

	void onError(String outTradeNo, ValreLiaError error);
}
