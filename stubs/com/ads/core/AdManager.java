package com.ads.core;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the maker's ad library, which is not rebuilt here. It never has an ad, so the
 * app's no-ad branches run.
 */
public class AdManager {

	public static void init(Application application) {
	}

	public static boolean canShowExitAd(Application application) {
		return false;
	}

	public static void showExitAd(Activity activity) {
	}

	public static boolean hasLoadedAd(Application application) {
		return false;
	}

	public static void showLoadedAd() {
	}

	public static boolean isAvailable(Application application) {
		return false;
	}

	public static void show() {
	}
}
