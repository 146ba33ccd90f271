/*
 * A plain bean kept by PayInfoStore until it is uploaded. PayInfoStore keys it by rechargeOrderNo,
 * so that field should be set before saving; two records whose order number is null share one map
 * entry.
 */
package com.valrelia.android.pay.model;

import java.io.Serializable;

/** The price that Play charged for an order, to be uploaded to the SDK server. */
public class GooglePayInfo implements Serializable {
	/**
	 * Pinned, so records written by PayInfoStore keep deserializing across compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String rechargeOrderNo;
	private String price;
	private String priceCurrencyCode;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRechargeOrderNo() {
		return rechargeOrderNo;
	}

	public void setRechargeOrderNo(String rechargeOrderNo) {
		this.rechargeOrderNo = rechargeOrderNo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	@Override
	public String toString() {
		// Prints all four fields as stored; price and currency stay the strings they were set to,
		// unparsed.
		return "GooglePayInfo{uid=" + uid + ", rechargeOrderNo=" + rechargeOrderNo + ", price=" + price
				+ ", priceCurrencyCode=" + priceCurrencyCode + "}";
	}
}
