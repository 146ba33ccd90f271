package com.valrelia.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrelia.android.activity.RegisterActivity;

public class TouristHelper {
	/** Opens the register screen so that a tourist can make a full account, with the caller's extras. */
	public static void startRegister(Activity activity, Bundle extras) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}
}
