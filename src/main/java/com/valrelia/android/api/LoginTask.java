/*
 * Base for login work that runs on its own thread and writes the login result back to local
 * storage. A task is built either for a registered user, which sets userStore and userInfoStore,
 * or for a tourist, which sets touristStore. The stores of the other kind stay null, so updateUser
 * and saveUser need the user constructor and saveTourist needs the tourist one. Results reach the
 * app through handler, which posts to the main looper.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrelia.android.ValreLia;
import com.valrelia.android.model.TouristInfo;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserInfo;
import com.valrelia.android.model.UserInfoStore;
import com.valrelia.android.model.UserParcelable;

public abstract class LoginTask extends Thread {

	/**
	 * 60 * 1000 ms, one minute.
	 */
	public final long	timeoutMillis	= 60 * 1000;

	public Handler		handler;
	/**
	 * Set to false by requestStop; clearing it does not interrupt the thread.
	 */
	public boolean		running	= true;
	
	protected String	loginType	= "1";
	protected Context	context;
	protected TouristUserParceable	touristParcelable;

	protected TouristInfo       	touristStore;

	protected CollectApi			storage;

	protected UserInfo       		userStore;
	protected UserInfoStore        userInfoStore;

	protected UserParcelable		userParcelable;




	public LoginTask(Context context, UserParcelable userInfo) {
		this.context = context;
		// Stores a clone, so the uid checked later is the one this task was started with.
		this.userParcelable = userInfo.clone();
		this.userStore = new UserInfo(context);
		this.userInfoStore = new UserInfoStore(context);
		// Bound to the main looper, so posted callbacks run on the UI thread whatever thread calls
		// them.
		this.handler = new Handler(Looper.getMainLooper());
	}

	public LoginTask(Context context, TouristUserParceable touristInfo) {
		this.context = context;
		this.touristParcelable = touristInfo.clone();
		this.touristStore = new TouristInfo(context);
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Writes back only if the stored uid still matches the uid this task started with. Otherwise
	 * the stored record is left untouched. Username, nickname and the refresh token keep stored
	 * values when null, while the avatar fields are overwritten even with null.
	 */
	public void updateUser(final UserParcelable user, ValreLiaAuth userParams) {
		UserParcelable dbUser = userStore.load();
		// The guard compares against the uid from construction; the stored uid is replaced with
		// user.uid only after the guard passes.
		if (!TextUtils.equals(dbUser.uid, userParcelable.uid)) {
			return;
		}
		dbUser.uid = user.uid;
		if (user.username != null) {
			dbUser.username = user.username;
		}
 		if (userParams.nickname != null) {
 			dbUser.nickname = userParams.nickname;
 		}
		// The access token and both expiry values are overwritten even when null or zero, unlike
		// the guarded fields around them.
		dbUser.access_token = userParams.accessToken;
		if (userParams.refreshToken != null) {
			dbUser.refresh_token = userParams.refreshToken;
		}
		dbUser.expire_in = userParams.expireIn;
		dbUser.long_expire_in = userParams.longExpireIn;
		dbUser.avatar = userParams.avatar;
		dbUser.s_avatar = userParams.sAvatar;
		dbUser.last_login_time = ConfigManager.getElapsedMillis();
		userStore.save(dbUser);

	}

	/**
	 * Uses the same uid guard as updateUser, but copies the tokens and expiry from the parcelable,
	 * including null values. When userParams is given, nickname and avatars are overwritten even
	 * with null. When it is null, they keep their stored values.
	 */
	protected void saveUser(UserParcelable parcelable, ValreLiaAuth userParams) {
		UserParcelable dbUser = userStore.load();
		if (!TextUtils.equals(dbUser.uid, userParcelable.uid))
			return;
		dbUser.access_token = parcelable.access_token;
		dbUser.refresh_token = parcelable.refresh_token;
		dbUser.third_accessKey = parcelable.third_accessKey;
		dbUser.expire_in = parcelable.expire_in;
		dbUser.last_login_time = ConfigManager.getElapsedMillis();
		if (userParams != null) {
			dbUser.nickname = userParams.nickname;
			dbUser.avatar = userParams.avatar;
			dbUser.s_avatar = userParams.sAvatar;
		}
		userStore.save(dbUser);
	}

	/**
	 * Has no uid guard: it always overwrites the stored tourist and marks it logged in.
	 */
	protected void saveTourist(TouristUserParceable parcelable, ValreLiaAuth userParams) {
		TouristUserParceable dbUser = touristStore.load();
		dbUser.access_token = parcelable.access_token;
		dbUser.refresh_token = parcelable.refresh_token;
		dbUser.expire_in = parcelable.expire_in;
		dbUser.last_login_time = ConfigManager.getElapsedMillis();
		dbUser.is_login = true;
		if (userParams != null) {
			// Profile fields are written one by one through saveField and then again in the full
			// save below.
			touristStore.saveField("nickname", userParams.nickname);
			touristStore.saveField("avatar", userParams.avatar);
			touristStore.saveField("s_avatar", userParams.sAvatar);
			dbUser.nickname = userParams.nickname;
			dbUser.avatar = userParams.avatar;
			dbUser.s_avatar = userParams.sAvatar;
		}
		touristStore.save(dbUser);
	}

	public void requestStop() {
		// Has no effect once the thread has finished or before it is started.
		if (isAlive()) {
			running = false;
		}
	}

	public void notifyAccountInvalid() {
		// Does nothing if either the handler or the callback is null; otherwise the callback runs
		// later on the main thread, not before this method returns.
		if (handler != null && ValreLia.getInstance().mAccountCallBack != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ValreLia.getInstance().mAccountCallBack.onAccountInvalid();
				}
			});
		}
	}

}
