/*
 * Register screen. Besides the shared fields, it loads a captcha image, reads the typed captcha,
 * and opens the agreement on tap. send registers through AccountService and answers with the
 * server's JSON text under "result".
 */
package com.valrelia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrelia.android.ValreLia;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.utils.ResourceIds;

/** Makes a new account; shows a captcha and the agreement. */
public class RegisterActivity extends AccountActivity {
	private EditText captchaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.registerActivity);
		bindFields(ResourceIds.ViewIds.registerUsername, ResourceIds.ViewIds.registerPassword, ResourceIds.ViewIds.registerSubmit);
		doGetCaptcha((ImageView) findViewById(ResourceIds.ViewIds.registerCaptcha));
		captchaView = (EditText) findViewById(ResourceIds.ViewIds.registerCaptchaInput);
		findViewById(ResourceIds.ViewIds.registerAgreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAgreement();
			}
		});
	}

	@Override
	protected CallbackListener listener() {
		// Reads mRegisterCallBack, the listener stored by the latest ValreLia.register call.
		return ValreLia.getInstance() != null ? ValreLia.getInstance().mRegisterCallBack : null;
	}

	@Override
	protected Bundle send(String username, String password) throws Exception {
		Bundle bundle = new Bundle();
		// The captcha is read and trimmed at send time, on the background thread. The server's
		// text arrives with its code field already removed.
		bundle.putString("result", accountService.register(this, username, password, captchaView.getText().toString().trim()));
		return bundle;
	}
}
