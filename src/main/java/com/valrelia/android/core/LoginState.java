/*
 * Answers whether a user or tourist login is stored by reading the stored record on each call,
 * without any network request.
 */
package com.valrelia.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.model.TouristInfo;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserInfo;
import com.valrelia.android.model.UserParcelable;

public class LoginState {
	public static boolean checkIsLogined(Context context) {
		UserParcelable user = new UserInfo(context).getUser();
		// getUser already returns null for an empty uid, so a user counts as logged in only with
		// both a uid and an access token.
		return user != null && !TextUtils.isEmpty(user.access_token);
	}

	public static boolean checkIsTouristLogined(Context context) {
		TouristUserParceable tourist = new TouristInfo(context).getTourist();
		// A tourist also needs is_login set, so a stored tourist with a token but is_login false
		// counts as logged out.
		return tourist != null && tourist.is_login && !TextUtils.isEmpty(tourist.access_token);
	}
}
