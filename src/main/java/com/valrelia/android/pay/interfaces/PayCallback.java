package com.valrelia.android.pay.interfaces;

import java.util.List;

public interface PayCallback {
	/** status: 0 paid, 1 cancelled, 2 failed, 3 unsupported, 4 owned, 5 bad data, 6 delivery failed, 7 store failed. */
	void onCallBack(List<String> param, int status);
}
