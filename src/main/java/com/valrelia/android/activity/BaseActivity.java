/*
 * Base screen for the SDK's activities. It fetches an image or a captcha through PayVerifier on an
 * AsyncTask worker thread, then puts the bitmap into the given ImageView on the UI thread. It also
 * swallows touch-downs outside the window and opens the agreement screen. Subclasses share
 * mContext, which is the activity itself, for these calls and for toasts.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.core.PayVerifier;
import com.valrelia.android.utils.ImageUtils;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

public class BaseActivity extends FragmentActivity {
	/**
	 * Points at the activity itself, so the anonymous AsyncTasks below can pass it to PayVerifier
	 * and ToastUtils without naming BaseActivity.this.
	 */
	public Context mContext = this;

	public Animation anim_from_right;
	public Animation anim_to_left;
	
	/**重置密碼提示**/
	public final String STATUS_RESET_PWD = "1";
	public final String STATUS_NO_RESET_PWD = "";

	/**
	 * Event coordinates are relative to the window. A point is outside when it lies beyond the
	 * decor view grown by the window touch slop on every side. For example, with width 400 and
	 * slop 16, x = 417 is outside but x = 410 is not.
	 */
	private boolean isTouchOutside(Activity activity, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		View parentView = activity.getWindow().getDecorView();
		return (x < -slop || y < -slop 
				|| x > (parentView.getWidth() + slop) || y > (parentView.getHeight() + slop));
	}

	protected void loadImage(ImageView imageView, final String imageUrl, final int placehorder) {
		// The ImageView goes through execute() and is read back in doInBackground, so
		// onPostExecute, which runs on the UI thread, knows which view to fill.
		new AsyncTask<View, String, Bitmap>() {
			private ImageView imageView;

			@Override
			protected Bitmap doInBackground(View... params) {
				this.imageView = (ImageView) params[0];
				Bitmap bitmap = null;

				// A fetch failure is only logged and leaves bitmap null, which sends onPostExecute
				// to the placeholder branch.
				try {
					bitmap = PayVerifier.fetchImage(mContext, imageUrl);
				} catch (ValreLiaExceptionCode e) {
					int code = e.mCode;
					String errorMessage = e.getMessage();

					if (e.mCode != ValreLiaExceptionCode.E_FAIL) {
						errorMessage = ValreLiaExceptionCode.getErrorMessage(code);
					}
					LogUtils.printExceptionStackTrace(e);
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					ImageUtils.setBitmap(imageView, result);
				} else {
					// A placeholder of 0 means none, so a failed load then leaves whatever image
					// the view already shows.
					if(placehorder!=0){
						imageView.setImageResource(placehorder);
					}
				}
			}

			@Override
			protected void onProgressUpdate(String... values) {
				if (values == null) {
					return;
				}
				ToastUtils.showMessage(mContext, values[0]);
			}
		}.execute(imageView);
	}

	/**
	 * 执行获取验证码网络请求
	 */
	public void doGetCaptcha(ImageView imageView) {
		// Same worker-then-UI pattern as loadImage, but failures reach the user as a toast instead
		// of a placeholder.
		new AsyncTask<View, String, Bitmap>() {
			private ImageView imageView;

			@Override
			protected Bitmap doInBackground(View... params) {
				this.imageView = (ImageView) params[0];
				Bitmap bm = null;

				try {
					bm = PayVerifier.fetchCaptcha(mContext);
				} catch (ValreLiaExceptionCode e) {
					LogUtils.printExceptionStackTrace(e);

					int code = e.mCode;
					String errorMessage = e.getMessage();

					if (e.mCode != ValreLiaExceptionCode.E_FAIL) {
						errorMessage = ValreLiaExceptionCode.getErrorMessage(code);
					}

					// publishProgress hands the text to onProgressUpdate on the UI thread for the
					// toast. The text is the localized prefix plus the exception message for
					// E_FAIL, or the message looked up by code for any other code.
					publishProgress(BaseActivity.this.getString(ResourceIds.StringIds.captchaError) + errorMessage);
				}

				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs even when the fetch failed, so a null bitmap is passed on to
				// ImageUtils.setBitmap.
				ImageUtils.setBitmap(imageView, result);
			}

			protected void onProgressUpdate(String[] values) {
				if (values == null) {
					return;
				}

				ToastUtils.showMessage(mContext, values[0]);
			}

		}.execute(imageView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming the touch-down outside the window keeps it from reaching Activity's default
		// outside-touch handling, which can finish the activity.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
			return true;
		}

		return super.onTouchEvent(event);
	}
	
	/**
	 * 弹出协议
	 */
	public void showAgreement(){
		// Opens the agreement screen on top of this one; nothing is returned to this activity.
		Intent intent = new Intent(mContext, ValreLiaAgreementActivity.class);
		startActivity(intent);
	}
}
