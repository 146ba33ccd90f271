/*
 * Runs the SDK for one game activity. initialize fills the static AppConfig, loads resources,
 * error texts and local config, and keeps one instance that screens reach through getInstance.
 * login and register store the caller's listener in a public field and open a screen that later
 * reads that field to answer. isLogin, logout and getUserInfo answer from stored login state, and
 * the zone and role reports go through CollectApi. pay and exit open a screen and wait for its
 * result through ResultHolder on a daemon thread, then hand the parsed JSON to the listener on the
 * main thread.
 */
package com.valrelia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.valrelia.android.activity.ExitActivity;
import com.valrelia.android.activity.ForeignPayActivity;
import com.valrelia.android.activity.LoginActivity;
import com.valrelia.android.activity.RegisterActivity;
import com.valrelia.android.api.ApiCollector;
import com.valrelia.android.api.CollectApi;
import com.valrelia.android.api.ConfigManager;
import com.valrelia.android.api.UserInfoTask;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.AccountCallBackListener;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.OrderCallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.core.LoginState;
import com.valrelia.android.core.PayVerifier;
import com.valrelia.android.helper.PayRequest;
import com.valrelia.android.helper.ResultHolder;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.TouristInfo;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserInfo;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The SDK's entry: one instance, made by initialize. */
public class ValreLia {
	/**
	 * Replaced on each successful initialize, so screens reading listeners through getInstance see
	 * the newest instance.
	 */
	private static ValreLia instance;
	/**
	 * Guarded by the class lock in initialize, so ApiCollector starts once per process even when
	 * initialize runs again.
	 */
	private static boolean collectorStarted;

	public AccountCallBackListener mAccountCallBack;
	/** The calls that the login and register screens answer. */
	public CallbackListener mLoginCallBack;
	public CallbackListener mRegisterCallBack;

	private final Activity activity;
	/**
	 * Bound to the main looper, so startAndWait's results reach listeners on the UI thread
	 * whatever thread called pay or exit.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ValreLia(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Loads the local config, the resources and the error texts, and starts the collector once per
	 * process. Null without an activity, a merchant id or an app id.
	 */
	public static ValreLia initialize(boolean debug, Activity activity, String merchantId, String appId, String serverId,
			String appKey, Handler handler) {
		// Only these three values are checked; an empty serverId or appKey is accepted. Returning
		// null here leaves any earlier instance in place.
		if (activity == null || TextUtils.isEmpty(merchantId) || TextUtils.isEmpty(appId)) {
			return null;
		}
		AppConfig.merchantId = merchantId;
		AppConfig.appId = appId;
		AppConfig.serverId = serverId;
		AppConfig.appKey = appKey;
		// key and appKey hold the same value, and gameKey holds the appId; pay passes key and
		// appKey as separate extras, and CollectApi sends gameKey.
		AppConfig.key = appKey;
		AppConfig.gameKey = appId;
		ResourceIds.resources = activity.getResources();
		ValreLiaExceptionCode.init();
		Context appContext = activity.getApplicationContext();
		ConfigManager.getInstance().loadLocalConfig(appContext, 0);
		ConfigManager.markConfigLoaded("config");
		PayVerifier.prepare(appContext);
		// The instance is made before the collector check, so a repeat initialize swaps the
		// instance but does not start the collector again.
		instance = new ValreLia(activity);
		synchronized (ValreLia.class) {
			if (!collectorStarted) {
				collectorStarted = true;
				ApiCollector.initialize(appContext);
			}
		}
		LogUtils.d("initialized, debug " + debug);
		return instance;
	}

	public static ValreLia getInstance() {
		return instance;
	}

	public void setAccountListener(AccountCallBackListener listener) {
		mAccountCallBack = listener;
	}

	/**
	 * A later login call overwrites this field, so LoginActivity answers only the last caller.
	 */
	public void login(CallbackListener listener) {
		mLoginCallBack = listener;
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public void register(CallbackListener listener) {
		mRegisterCallBack = listener;
		activity.startActivity(new Intent(activity, RegisterActivity.class));
	}

	public void isLogin(CallbackListener listener) {
		Bundle bundle = new Bundle();
		// Either a full login or a tourist login counts. The answer always goes to onSuccess, with
		// the flag under "logined".
		bundle.putBoolean("logined", LoginState.checkIsLogined(activity) || LoginState.checkIsTouristLogined(activity));
		listener.onSuccess(bundle);
	}

	/** Drops the stored login, and the tourist's. */
	public void logout(CallbackListener listener) {
		// Saving an empty UserParcelable overwrites the stored user, as
		// AccountService.clearAccountCache also does.
		new UserInfo(activity).save(new UserParcelable());
		TouristInfo touristInfo = new TouristInfo(activity);
		TouristUserParceable tourist = touristInfo.getTourist();
		// Without a stored tourist only the user record is cleared. A stored tourist is kept but
		// marked logged out, not removed.
		if (tourist != null) {
			tourist.is_login = false;
			touristInfo.save(tourist);
		}
		Bundle bundle = new Bundle();
		bundle.putString("tips", activity.getString(ResourceIds.StringIds.logoutTips));
		listener.onSuccess(bundle);
	}

	/** The stored user, brought up to date from the server. */
	public void getUserInfo(CallbackListener listener) {
		// Answers at once without a server call; onFailed gets the not-logged-in code and its
		// text.
		if (!LoginState.checkIsLogined(activity)) {
			int code = ValreLiaExceptionCode.E_ACCOUNT_IS_NOT_LOGIN;
			listener.onFailed(new ValreLiaError(code, ValreLiaExceptionCode.getErrorMessage(code)));
			return;
		}
		// The answer comes from UserInfoTask, which is given the listener; this method returns
		// right after starting the task.
		new UserInfoTask(activity.getApplicationContext(), new UserInfo(activity).getUser(), listener).start();
	}

	public void notifyZone(String uid, String username, String role, String zoneId) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("username", username);
		values.put("role", role);
		values.put("zone_id", zoneId);
		// The uid goes into CollectApi's common fields, these values are laid over them, and the
		// send happens in the background.
		new CollectApi(activity, uid).reportEvent("notifyZone", values);
	}

	public void createRole(String uid, String username) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("username", username);
		new CollectApi(activity, uid).reportEvent("createRole", values);
	}

	/**
	 * receiptData becomes out_trade_no; a failure answer always echoes it back, and a success
	 * answer falls back to it.
	 */
	public void pay(String uid, String username, String role, String serverId, int totalFee, int gameMoney,
			String receiptData, String subject, String body, String customJson, final OrderCallbackListener listener) {
		final PayRequest request = new PayRequest();
		request.uid = uid;
		request.username = username;
		request.role = role;
		request.money = totalFee;
		request.game_money = gameMoney;
		request.out_trade_no = receiptData;
		request.item_name = subject;
		request.item_desc = body;
		request.extension_info = customJson;
		request.version = AppConfig.version;
		Intent intent = new Intent(activity, ForeignPayActivity.class);
		intent.putExtra("appId", AppConfig.appId);
		intent.putExtra("channel", AppConfig.channel);
		intent.putExtra("serverId", serverId);
		intent.putExtra("merchantId", AppConfig.merchantId);
		intent.putExtra("key", AppConfig.key);
		intent.putExtra("appKey", AppConfig.appKey);
		intent.putExtra("request", request);
		startAndWait(intent, new ResultListener() {
			@Override
			public void onResult(JSONObject result) {
				// Only result 1 counts as success. A missing result reads as 0, so text that
				// startAndWait could not parse lands in onFailed with E_JSON_RESOLVE_ERROR.
				if (result.optInt("result") == 1) {
					// bs_trade_no becomes an empty string when the result has none.
					listener.onSuccess(result.optString("out_trade_no", request.out_trade_no), result.optString("bs_trade_no"));
				} else {
					listener.onFailed(request.out_trade_no, new ValreLiaError(result.optInt("error_code"), result.optString("error_msg")));
				}
			}
		});
	}

	/** Opens the exit screen; onSuccess gets "result" (1 exits the game) and "message". */
	public void exit(final CallbackListener listener) {
		Intent intent = new Intent(activity, ExitActivity.class);
		intent.putExtra("intent", "gameout");
		startAndWait(intent, new ResultListener() {
			@Override
			public void onResult(JSONObject result) {
				Bundle bundle = new Bundle();
				// optInt gives 0 when the screen stored no result field, so such an answer never
				// reads as 1.
				bundle.putInt("result", result.optInt("result"));
				bundle.putString("message", result.optString("message"));
				listener.onSuccess(bundle);
			}
		});
	}

	private interface ResultListener {
		void onResult(JSONObject result);
	}

	/**
	 * Starts a screen that answers through ResultHolder, waits off the main thread until it has
	 * stored its result for this pid, and hands the result on on the main thread.
	 */
	private void startAndWait(Intent intent, final ResultListener listener) {
		// Every call in the process uses the same pid key, so a newer call replaces the lock and
		// clears the result slot of an older one.
		final int pid = Process.myPid();
		// A lock of its own for each call, so that a caller still waiting from an earlier call is not woken.
		@SuppressWarnings("deprecation")
		final Integer lock = new Integer(pid);
		// Clearing first stops the waiter from returning at once with a leftover answer from an
		// earlier screen.
		ResultHolder.results.remove(pid);
		ResultHolder.locks.put(pid, lock);
		// The screen is given the pid so it can fill the matching ResultHolder slot.
		intent.putExtra("CallingPid", pid);
		Thread waiter = new Thread() {
			@Override
			public void run() {
				String stored;
				synchronized (lock) {
					// The map is checked before every wait and rechecked after each wake. A notify
					// that arrives before the result, or a spurious wakeup, keeps the thread
					// waiting. An interrupt ends the thread with no callback.
					while ((stored = ResultHolder.results.get(pid)) == null) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				// Removed so the next call starts with an empty slot.
				ResultHolder.results.remove(pid);
				JSONObject result;
				try {
					result = new JSONObject(stored);
				} catch (JSONException e) {
					result = new JSONObject();
					try {
						result.put("error_code", ValreLiaExceptionCode.E_JSON_RESOLVE_ERROR);
						result.put("error_msg", stored);
					} catch (JSONException ignored) {
						LogUtils.printExceptionStackTrace(ignored);
					}
				}
				final JSONObject answer = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(answer);
					}
				});
			}
		};
		// A daemon thread, so a screen that never answers does not keep the process alive.
		waiter.setDaemon(true);
		waiter.start();
		// A result stored before the waiter first takes the lock is still found, because the map
		// is checked before any wait.
		activity.startActivity(intent);
	}
}
