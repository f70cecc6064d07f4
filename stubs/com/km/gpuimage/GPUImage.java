package com.km.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the maker's GPU filter library, a renderer that can't run here. It keeps the image
 * and filter it is given, and getBitmapWithFilterApplied returns a new same-size bitmap: the image
 * with the filter worked on the CPU (see GPUImageSketchFilter).
 */
public class GPUImage {

	public enum ScaleType {
		CENTER_INSIDE
	}

	Bitmap image;
	GPUImageFilter filter;

	public Bitmap getBitmapWithFilterApplied() {
		return filter.apply(image);
	}
}
