/*
 * Shared base of the login and register screens. bindFields wires two text fields and a submit
 * button. submit checks the fields and runs the subclass's send on an AsyncTask. The outcome goes
 * once to the listener the subclass names, and then the screen closes. Anything send throws
 * becomes a ValreLiaError, which is shown as a toast and passed to onFailed.
 */
package com.valrelia.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valrelia.android.api.AccountService;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

/**
 * A screen that sends a username and a password to the account server and ends the caller's call
 * with the answer. An empty field is refused here and sends nothing; back ends the call with
 * onFailed.
 */
public abstract class AccountActivity extends BaseActivity {
	protected final AccountService accountService = new AccountService();
	private EditText usernameView;
	private EditText passwordView;
	/**
	 * Set on the first answer, so the listener hears only once even if back is pressed after a
	 * submit has answered, or the reverse.
	 */
	private boolean answered;

	/** The listener of the call that opened this screen, or null. */
	protected abstract CallbackListener listener();

	/** Sends the fields; the bundle is the success answer. */
	protected abstract Bundle send(String username, String password) throws Exception;

	protected void bindFields(int usernameId, int passwordId, int submitId) {
		usernameView = (EditText) findViewById(usernameId);
		passwordView = (EditText) findViewById(passwordId);
		findViewById(submitId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Only the username is trimmed; spaces in a password are kept as typed.
		final String username = usernameView.getText().toString().trim();
		final String password = passwordView.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ToastUtils.show(mContext, ResourceIds.StringIds.emptyField);
			return;
		}
		new AsyncTask<String, Void, Object>() {
			@Override
			protected Object doInBackground(String... params) {
				try {
					return send(username, password);
				} catch (ValreLiaExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);
					return new ValreLiaError(e.mCode, ValreLiaExceptionCode.getErrorMessage(e));
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
					return new ValreLiaError(ValreLiaExceptionCode.E_FAIL, String.valueOf(e.getMessage()));
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// doInBackground returns either send's Bundle or a ValreLiaError, so a non-Bundle
				// here is always the error.
				if (result instanceof Bundle) {
					answer((Bundle) result, null);
				} else {
					ToastUtils.showMessage(mContext, ((ValreLiaError) result).getErrorMessage());
					answer(null, (ValreLiaError) result);
				}
			}
		}.execute("");
	}

	private void answer(Bundle bundle, ValreLiaError error) {
		CallbackListener listener = listener();
		// With no listener, as when getInstance is null, the screen still closes but nobody is
		// answered.
		if (!answered && listener != null) {
			answered = true;
			if (bundle != null) {
				listener.onSuccess(bundle);
			} else {
				listener.onFailed(error);
			}
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back answers with E_FAIL at once. A task still running posts its result later, but
		// answered blocks a second call.
		answer(null, new ValreLiaError(ValreLiaExceptionCode.E_FAIL, getString(ResourceIds.StringIds.errorFail)));
	}
}
