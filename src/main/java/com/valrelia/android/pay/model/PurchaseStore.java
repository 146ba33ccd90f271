/*
 * Keeps purchases in CacheStore as one serialized LinkedHashMap from purchase token to an array of
 * item type, JSON and signature. save and remove rewrite the whole map under the instance lock,
 * and list rebuilds Purchase objects in insertion order from the stored strings, so each rebuilt
 * purchase has the JSON and signature that were saved.
 */
package com.valrelia.android.pay.model;

import android.content.Context;

import com.valrelia.android.utils.CacheStore;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.Serializer;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Purchases that the SDK server has not yet confirmed, keyed by purchase token. */
public class PurchaseStore {
	private static final String KEY = "valrelia_purchase_store";
	private final Context context;

	public PurchaseStore(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, String[]> read() {
		Object stored = Serializer.deserialize(CacheStore.get(context, KEY));
		// Nothing stored, or a value of another type, reads as an empty map.
		return stored instanceof LinkedHashMap ? (LinkedHashMap<String, String[]>) stored : new LinkedHashMap<String, String[]>();
	}

	public synchronized void save(Purchase purchase) {
		LinkedHashMap<String, String[]> all = read();
		// Stored as strings because Purchase does not implement Serializable; the order 0 item
		// type, 1 JSON, 2 signature must match what list reads back.
		all.put(purchase.getToken(), new String[] { purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature() });
		CacheStore.put(context, KEY, Serializer.serialize(all));
	}

	public synchronized void remove(Purchase purchase) {
		LinkedHashMap<String, String[]> all = read();
		all.remove(purchase.getToken());
		CacheStore.put(context, KEY, Serializer.serialize(all));
	}

	public synchronized List<Purchase> list() {
		List<Purchase> purchases = new ArrayList<Purchase>();
		for (Map.Entry<String, String[]> entry : read().entrySet()) {
			try {
				// An entry whose JSON no longer parses is logged and left out of the result, but
				// it stays in the store, because list never writes.
				purchases.add(new Purchase(entry.getValue()[0], entry.getValue()[1], entry.getValue()[2]));
			} catch (JSONException e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}
		return purchases;
	}
}
