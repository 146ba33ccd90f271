/*
 * Runs two background jobs for the collect API once initialize is called. A flush thread wakes
 * every ten minutes, reads a serialized list of parameter maps from the cache key
 * collectApi_params_cache, empties that key and sends each map through a new CollectApi. A second
 * thread waits for ConfigManager.configLoaded, then reports activation unless collectApi_activate
 * already holds a value. Both threads read the static appContext, which the constructor sets
 * before either thread starts.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valrelia.android.core.PayVerifier;
import com.valrelia.android.utils.CacheStore;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.Serializer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;

public class ApiCollector {
	private static ApiCollector instance;
	private static Context      appContext;

	private static Thread flushThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(600000);
				} catch (InterruptedException e) {
					// An interrupt only cuts the wait short; the loop carries on and flushes at
					// once.
					LogUtils.printExceptionStackTrace(e);
				}
				LinkedList<Map<String, String>> list = (LinkedList<Map<String, String>>) Serializer
						.deserialize(CacheStore.get(appContext,
								"collectApi_params_cache"));
				if (list == null || list.size() < 1) {
					continue;
				}
				// The cache is emptied before the maps are sent, so this batch is not read again
				// on the next pass.
				String emptyCache = Serializer
						.serialize(new LinkedList<Map<String, String>>());
				CacheStore.put(appContext, "collectApi_params_cache",
						emptyCache);
				for (int i = 0; i < list.size(); ++i) {
					LogUtils.d("-----------------------------", list.get(i).toString());
					Map<String, String> params = list.get(i);
					CollectApi collectApi = new CollectApi(appContext);
					collectApi.sendParams(appContext, params);
				}
			}
		}
	});

	public static void initialize(Context context){
		if (instance == null) {
			instance = new ApiCollector(context);
		}

		// 每10分钟detect一次
		flushThread.start();
		new Thread() {
			@Override
			public void run() {
				while(!ConfigManager.configLoaded){
					SystemClock.sleep(500);
				}
				// Up to three attempts. A thrown exception is logged and the next attempt starts
				// at once, a success breaks out, and a non-empty activate value ends the thread.
				for(int i = 0;i < 3;i++){
					try {
						String activate = CacheStore.get(appContext,"collectApi_activate");
						// 如果已经上报了
						if (!TextUtils.isEmpty(activate)) {
							 return;
						}
						PayVerifier.prepare(appContext);
						new CollectApi(appContext).reportActivate();
						break;
					}catch (ValreLiaExceptionCode | HttpException | IOException e){
						LogUtils.printExceptionStackTrace(e);
					}
				}
			}
		}.start();
	}

	private ApiCollector(Context context){
		// Keeps the application context rather than the one passed in, because the static field
		// outlives any shorter-lived context.
		appContext = context.getApplicationContext();
	}

}
