package com.km.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the maker's GPU filter library, a renderer that can't run here. It keeps the image
 * and filter it is given, and getBitmapWithFilterApplied returns a same-size copy of the image,
 * unfiltered.
 */
public class GPUImage {

	public enum ScaleType {
		CENTER_INSIDE
	}

	Bitmap image;
	GPUImageFilter filter;

	public Bitmap getBitmapWithFilterApplied() {
		return image.copy(Bitmap.Config.ARGB_8888, true);
	}
}
