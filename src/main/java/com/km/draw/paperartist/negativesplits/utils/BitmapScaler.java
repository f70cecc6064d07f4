package com.km.draw.paperartist.negativesplits.utils;

import android.graphics.Bitmap;

/**
 * Scales a bitmap into a box, keeping its proportions.
 */
public class BitmapScaler {

	public enum ScaleMode {
		/** The whole bitmap inside the box; one side may come out shorter. */
		FIT,
		/** The box filled exactly, what sticks out cut off evenly on both sides. */
		CROP
	}

	public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
		float ratio = mode == ScaleMode.FIT
				? Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight())
				: Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
		if (mode == ScaleMode.FIT) {
			return scaled;
		}
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2,
				width, height);
	}
}
