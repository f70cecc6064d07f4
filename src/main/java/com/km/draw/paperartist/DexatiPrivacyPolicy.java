/*
 * Shows a screen whose only content is the activity_privacy_policy layout.
 */
package com.km.draw.paperartist;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's privacy policy.
 */
public class DexatiPrivacyPolicy extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
	}
}
