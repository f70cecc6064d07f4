package com.km.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the maker's GPU filter library, a renderer that can't run here: its filters do their
 * work on the CPU. This plain filter leaves the image unchanged.
 */
public class GPUImageFilter {

	/** A new bitmap: the image with this filter's effect, here an unchanged copy. */
	Bitmap apply(Bitmap image) {
		return image.copy(Bitmap.Config.ARGB_8888, true);
	}
}
