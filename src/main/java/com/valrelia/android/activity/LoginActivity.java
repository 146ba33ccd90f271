/*
 * Login screen. send logs in through AccountService, copies the returned auth into a
 * UserParcelable, and saves it as the stored user. It then answers with that user turned into a
 * bundle.
 */
package com.valrelia.android.activity;

import android.os.Bundle;

import com.valrelia.android.ValreLia;
import com.valrelia.android.api.ConfigManager;
import com.valrelia.android.api.UserInfoTask;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.model.UserInfo;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.ResourceIds;

/** Username and password login; the user is stored on success. */
public class LoginActivity extends AccountActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.loginActivity);
		bindFields(ResourceIds.ViewIds.loginUsername, ResourceIds.ViewIds.loginPassword, ResourceIds.ViewIds.loginSubmit);
	}

	@Override
	protected CallbackListener listener() {
		// Read at answer time, so the listener from the latest ValreLia.login call receives the
		// answer.
		return ValreLia.getInstance() != null ? ValreLia.getInstance().mLoginCallBack : null;
	}

	@Override
	protected Bundle send(String username, String password) throws Exception {
		ValreLiaAuth auth = accountService.login(this, username, password);
		UserParcelable user = new UserParcelable();
		user.uid = auth.uid;
		// Falls back to the typed username when the auth carries none.
		user.username = auth.username != null ? auth.username : username;
		user.nickname = auth.nickname;
		user.access_token = auth.accessToken;
		user.refresh_token = auth.refreshToken;
		user.expire_in = auth.expireIn;
		user.long_expire_in = auth.longExpireIn;
		user.avatar = auth.avatar;
		user.s_avatar = auth.sAvatar;
		user.last_login_time = ConfigManager.getElapsedMillis();
		// Saved before the bundle is returned, so a listener that checks the login state in
		// onSuccess already sees this user.
		new UserInfo(this).save(user);
		return UserInfoTask.toBundle(user);
	}
}
