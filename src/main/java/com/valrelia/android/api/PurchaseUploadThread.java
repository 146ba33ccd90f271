/*
 * Supplies UploadRetryThread with one purchase. upload sends the purchase's original JSON and
 * signature to PayVerifier.verifyPurchase. onUploaded then deletes the purchase from
 * PurchaseStore.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.core.PayVerifier;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.pay.model.PurchaseStore;

import org.apache.http.HttpException;

import java.io.IOException;

/** Verifies a stored purchase with the server until it answers, and then drops it from PurchaseStore. */
public class PurchaseUploadThread extends UploadRetryThread {
	private final Context context;
	private final Purchase purchase;

	public PurchaseUploadThread(Context context, Purchase purchase) {
		// The application context is kept, since the thread may outlive the screen that started
		// it.
		this.context = context.getApplicationContext();
		this.purchase = purchase;
	}

	@Override
	Boolean upload() throws ValreLiaExceptionCode, IOException, HttpException {
		return PayVerifier.verifyPurchase(context, purchase.getOriginalJson(), purchase.getSignature());
	}

	@Override
	void onUploaded() {
		new PurchaseStore(context).remove(purchase);
	}
}
