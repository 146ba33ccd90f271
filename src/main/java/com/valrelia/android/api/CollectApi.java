/*
 * Builds collect reports from fixed identity fields plus event values and posts them to the
 * "gameInfoc" hosts. Most report methods hand the map to ThreadManager and return at once.
 * sendParams does the POST and, on failure, appends the map to a serialized list in CacheStore
 * under a class lock. reportActivate instead posts on the caller's thread, throws on failure, and
 * sets ACTIVATE_KEY only after a host takes the report.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.model.AppConfig;
import com.valrelia.android.pay.utils.ThreadManager;
import com.valrelia.android.utils.CacheStore;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.Serializer;

import org.apache.http.HttpException;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Reports events to the collect (gameInfoc) hosts. Reports are sent in the background; what can't
 * be sent goes to the "collectApi_params_cache" list, which ApiCollector sends later.
 */
public class CollectApi {
	/**
	 * Both keys are package-visible, so other classes in the api package can use the same
	 * CacheStore entries.
	 */
	static final String CACHE_KEY = "collectApi_params_cache";
	static final String ACTIVATE_KEY = "collectApi_activate";
	private static final String COLLECT_PATH = "/api/client/collect";

	private final Context context;
	private final String serverId;
	private final String merchantId;
	private final String appId;
	private final String uid;
	private final String sdkTag;
	private final String version;
	private final String channel;
	private final String gameKey;

	public CollectApi(Context context) {
		this(context, "");
	}

	/**
	 * Identity fields are copied from AppConfig now, so later changes to AppConfig do not reach
	 * this instance.
	 */
	public CollectApi(Context context, String uid) {
		this(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, uid, AppConfig.sdkTag, AppConfig.version,
				AppConfig.channel, AppConfig.gameKey);
	}

	public CollectApi(Context context, String serverId, String merchantId, String appId, String uid, String sdkTag,
			String version, String channel, String gameKey) {
		// The application context is kept, so the object held by background sends is never an
		// activity.
		this.context = context.getApplicationContext();
		this.serverId = serverId;
		this.merchantId = merchantId;
		this.appId = appId;
		this.uid = uid;
		this.sdkTag = sdkTag;
		this.version = version;
		this.channel = channel;
		this.gameKey = gameKey;
	}

	/**
	 * String.valueOf turns a null field into the text "null" rather than a missing entry. Values
	 * passed to reportEvent can overwrite any of these keys, even event or uid.
	 */
	private Map<String, String> params(String event) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("event", event);
		params.put("server_id", String.valueOf(serverId));
		params.put("merchant_id", String.valueOf(merchantId));
		params.put("app_id", String.valueOf(appId));
		params.put("uid", String.valueOf(uid));
		params.put("sdk_tag", String.valueOf(sdkTag));
		params.put("sdk_version", String.valueOf(version));
		params.put("channel", String.valueOf(channel));
		params.put("game_key", String.valueOf(gameKey));
		return params;
	}

	/**
	 * Runs later on a ThreadManager thread, so the caller never sees a send failure.
	 */
	private void send(final Map<String, String> params) {
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				sendParams(context, params);
			}
		});
	}

	/** Sends params now; if no host takes them they are cached for ApiCollector's flush. */
	public void sendParams(Context context, Map<String, String> params) {
		// Only the three listed exception types lead to caching; any other exception is not caught
		// here.
		try {
			new PostTask(context, COLLECT_PATH, params).executeOnHosts("gameInfoc");
		} catch (ValreLiaExceptionCode | IOException | HttpException e) {
			LogUtils.printExceptionStackTrace(e);
			// The class lock serializes the read-add-write of the shared list across instances, so
			// two failures at once both end up in it.
			synchronized (CollectApi.class) {
				@SuppressWarnings("unchecked")
				LinkedList<Map<String, String>> cache = (LinkedList<Map<String, String>>) Serializer.deserialize(CacheStore.get(context, CACHE_KEY));
				// A null result from deserialize starts a new list.
				if (cache == null) {
					cache = new LinkedList<Map<String, String>>();
				}
				cache.add(params);
				CacheStore.put(context, CACHE_KEY, Serializer.serialize(cache));
			}
		}
	}

	public void collectEvent(String type, String status, String tourist, String event, String tag) {
		Map<String, String> params = params(event);
		params.put("type", type);
		params.put("status", status);
		params.put("tourist", tourist);
		params.put("tag", tag);
		send(params);
	}

	/** Reports the first start on this device once; a failure throws, and the caller tries again. */
	public void reportActivate() throws ValreLiaExceptionCode, HttpException, IOException {
		new PostTask(context, COLLECT_PATH, params("activate")).executeOnHosts("gameInfoc");
		// Written only after the POST returns, so a failed report leaves the key unset.
		CacheStore.put(context, ACTIVATE_KEY, "1");
	}

	public void reportGooglePay(String orderNo, String orderId, String token, String code) {
		Map<String, String> params = params("googlePay");
		params.put("order_no", orderNo);
		params.put("google_order_id", orderId);
		params.put("purchase_token", token);
		params.put("code", code);
		send(params);
	}

	public void reportGooglePayUpload(String orderNo, String price, String currency, String code) {
		Map<String, String> params = params("googlePayUpload");
		params.put("order_no", orderNo);
		params.put("price", price);
		params.put("currency", currency);
		params.put("code", code);
		send(params);
	}

	/** type 0 is a paid order, 1 a failed one; code is the outcome (9000 paid). */
	public void reportPay(int type, String money, String username, String role, String gameMoney, String bsTradeNo,
			String outTradeNo, String itemName, int code) {
		Map<String, String> params = params("pay");
		// Numbers go as decimal text. bsTradeNo passes through valueOf, so null becomes "null",
		// while other null strings stay null and signParams signs them as empty values.
		params.put("type", String.valueOf(type));
		params.put("money", money);
		params.put("username", username);
		params.put("role", role);
		params.put("game_money", gameMoney);
		params.put("bs_trade_no", String.valueOf(bsTradeNo));
		params.put("out_trade_no", outTradeNo);
		params.put("item_name", itemName);
		params.put("code", String.valueOf(code));
		send(params);
	}

	/** Reports a game event with its values, such as the zone a player entered or a new role. */
	public void reportEvent(String event, Map<String, String> values) {
		Map<String, String> params = params(event);
		// The caller's values are laid over the common fields, so a key such as uid in values
		// wins.
		params.putAll(values);
		send(params);
	}
}
