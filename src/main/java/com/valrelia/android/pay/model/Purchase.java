/*
 * An immutable view of one billing purchase. The constructor parses the JSON once and also keeps
 * the raw text and signature, because PurchaseStore saves exactly those strings with the item type
 * and rebuilds a Purchase from them.
 */
package com.valrelia.android.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the billing service returns it: its JSON and the JSON's signature. */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final String token;
	private final String developerPayload;
	private final int purchaseState;

	/**
	 * Throws JSONException only when json is not a valid JSON object; a missing key gives "" or 0
	 * instead.
	 */
	public Purchase(String itemType, String json, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = json;
		this.signature = signature;
		JSONObject o = new JSONObject(json);
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		// Reads "token" first and falls back to "purchaseToken"; with neither, the token is "",
		// which PurchaseStore then uses as the key.
		this.token = o.optString("token", o.optString("purchaseToken"));
		this.developerPayload = o.optString("developerPayload");
		this.purchaseState = o.optInt("purchaseState");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
