package com.ads.core;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's banner helper: there is no ad, so the banner's place stays empty.
 */
public class BannerAdsHelper {

	public static void showBanner(Activity activity, FrameLayout container) {
	}
}
