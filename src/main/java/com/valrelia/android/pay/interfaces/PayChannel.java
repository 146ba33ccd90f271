package com.valrelia.android.pay.interfaces;

import java.util.List;

/** A way to pay. orderParams: order number, sku, uid. */
public interface PayChannel {
	void initPay(List<String> orderParams, PayCallback callback);
}
