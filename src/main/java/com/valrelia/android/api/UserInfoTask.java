/*
 * Fetches the user's fields with the stored access token and uid, copies them onto a clone of the
 * stored user through updateUser, then reads the store back and posts the result as a Bundle
 * through handler. A server error code reaches listener.onFailed and a network or HTTP failure
 * reaches onError, both posted through handler. When running is false after the fetch, nothing is
 * written and nothing is posted.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.model.UserParcelable;

import org.apache.http.HttpException;

import java.io.IOException;

/**
 * Brings the stored user up to date from the server and hands it to the listener on the main
 * thread. A token that the server refuses drops the stored login and tells the account listener.
 */
public class UserInfoTask extends LoginTask {
	private final CallbackListener listener;

	public UserInfoTask(Context context, UserParcelable user, CallbackListener listener) {
		super(context, user);
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			ValreLiaAuth auth = new AccountService().fetchAuth(context, "", userParcelable.access_token, userParcelable.uid, "", 1, "");
			// Checked after the blocking fetch, so a task stopped meanwhile neither writes the
			// store nor calls the listener.
			if (!running) {
				return;
			}
			// The answer's fields are put on a clone, so userParcelable itself stays as it was; a
			// null username in the answer keeps the stored one.
			UserParcelable user = userParcelable.clone();
			if (auth.username != null) {
				user.username = auth.username;
			}
			updateUser(user, auth);
			// The bundle is built from what the store holds after updateUser, not from the local
			// clone.
			final Bundle bundle = toBundle(userStore.load());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(bundle);
				}
			});
		} catch (final ValreLiaExceptionCode e) {
			// Only a refused access key clears the login: saving an empty user, whose uid is "",
			// happens before the account listener is told.
			if (e.mCode == ValreLiaExceptionCode.E_ACCESS_KEY_INVALID) {
				userStore.save(new UserParcelable());
				notifyAccountInvalid();
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFailed(new ValreLiaError(e.mCode, ValreLiaExceptionCode.getErrorMessage(e)));
				}
			});
		} catch (final IOException | HttpException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// String.valueOf turns a null exception message into "null", so the error
					// never carries a null message.
					listener.onError(new ValreLiaError(ValreLiaExceptionCode.E_FAIL, String.valueOf(e.getMessage())));
				}
			});
		}
	}

	/** The keys that the game reads from a user. */
	public static Bundle toBundle(UserParcelable user) {
		// Longs are put as strings, so an expire_in of 3600 appears as "3600" under the key
		// expire_times; a null text field is put as null.
		Bundle bundle = new Bundle();
		bundle.putString("uid", user.uid);
		bundle.putString("username", user.username);
		bundle.putString("nickname", user.nickname);
		bundle.putString("access_token", user.access_token);
		bundle.putString("refresh_token", user.refresh_token);
		bundle.putString("expire_times", String.valueOf(user.expire_in));
		bundle.putString("last_login_time", String.valueOf(user.last_login_time));
		bundle.putString("avatar", user.avatar);
		bundle.putString("s_avatar", user.s_avatar);
		return bundle;
	}
}
