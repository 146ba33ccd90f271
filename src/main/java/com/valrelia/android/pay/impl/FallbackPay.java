package com.valrelia.android.pay.impl;

import com.valrelia.android.pay.interfaces.PayCallback;
import com.valrelia.android.pay.interfaces.PayChannel;

import java.util.ArrayList;
import java.util.List;

/** The channel for a pay type that this build has no provider for: it answers unsupported (3). */
public class FallbackPay implements PayChannel {
	@Override
	public void initPay(List<String> orderParams, PayCallback callback) {
		callback.onCallBack(new ArrayList<String>(), 3);
	}
}
