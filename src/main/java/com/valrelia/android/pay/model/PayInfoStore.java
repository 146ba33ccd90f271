/*
 * Keeps GooglePayInfo records in CacheStore as one serialized LinkedHashMap under a single key.
 * Each save or remove reads the whole map, changes one entry and writes it all back; the methods
 * are synchronized, so calls on one instance don't interleave their read and write.
 */
package com.valrelia.android.pay.model;

import android.content.Context;

import com.valrelia.android.utils.CacheStore;
import com.valrelia.android.utils.Serializer;

import java.util.LinkedHashMap;

/** Price records that are not yet uploaded, keyed by order number. */
public class PayInfoStore {
	private static final String KEY = "valrelia_pay_info_store";
	private final Context context;

	public PayInfoStore(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, GooglePayInfo> read() {
		Object stored = Serializer.deserialize(CacheStore.get(context, KEY));
		// Nothing stored, or a value of another type, reads as an empty map; the LinkedHashMap
		// keeps insertion order.
		return stored instanceof LinkedHashMap ? (LinkedHashMap<String, GooglePayInfo>) stored : new LinkedHashMap<String, GooglePayInfo>();
	}

	public synchronized void save(GooglePayInfo info) {
		LinkedHashMap<String, GooglePayInfo> all = read();
		// Saving the same order number again replaces the earlier record.
		all.put(info.getRechargeOrderNo(), info);
		CacheStore.put(context, KEY, Serializer.serialize(all));
	}

	public synchronized void remove(GooglePayInfo info) {
		LinkedHashMap<String, GooglePayInfo> all = read();
		// Removing an order that is not there still writes the unchanged map back.
		all.remove(info.getRechargeOrderNo());
		CacheStore.put(context, KEY, Serializer.serialize(all));
	}
}
