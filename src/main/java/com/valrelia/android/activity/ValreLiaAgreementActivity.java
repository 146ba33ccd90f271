/*
 * Sets the agreement layout and nothing else; no result is returned to the screen that opened it.
 */
package com.valrelia.android.activity;

import android.os.Bundle;

import com.valrelia.android.utils.ResourceIds;

/** Shows the user agreement; back closes it. */
public class ValreLiaAgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.agreementActivity);
	}
}
