/*
 * Supplies UploadRetryThread with one price record. upload sends the record's order number, uid,
 * price and currency through PayVerifier.uploadPayInfo. onUploaded then deletes the record from
 * PayInfoStore.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.core.PayVerifier;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.pay.model.PayInfoStore;

import org.apache.http.HttpException;

import java.io.IOException;

/** Uploads a stored price record until the server answers, and then drops it from PayInfoStore. */
public class PayInfoUploadThread extends UploadRetryThread {
	private final Context context;
	private final GooglePayInfo info;

	public PayInfoUploadThread(Context context, GooglePayInfo info) {
		// The application context is kept, since the thread may outlive the screen that started
		// it.
		this.context = context.getApplicationContext();
		this.info = info;
	}

	@Override
	Boolean upload() throws ValreLiaExceptionCode, IOException, HttpException {
		return PayVerifier.uploadPayInfo(context, info.getRechargeOrderNo(), info.getUid(), info.getPrice(), info.getPriceCurrencyCode());
	}

	@Override
	void onUploaded() {
		new PayInfoStore(context).remove(info);
	}
}
