package com.km.draw.paperartist.negativesplits.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A wait dialog that shows as soon as it is made, until dismiss().
 */
public class LoadingIndicator extends ProgressDialog {

	public LoadingIndicator(Activity activity) {
		super(activity);
		setMessage("Please wait...");
		setCancelable(false);
		show();
	}
}
