package com.km.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the maker's GPU filter view, a renderer that can't run here: it hands the image and
 * filter to its GPUImage and draws nothing itself.
 */
public class GPUImageView extends View {

	private final GPUImage gpuImage = new GPUImage();
	private GPUImage.ScaleType scaleType;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleType(GPUImage.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setImage(Bitmap bitmap) {
		gpuImage.image = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		gpuImage.filter = filter;
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}
}
