package com.km.draw.paperartist.negativesplits;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A picture added to the split editor.
 */
public class ImageItem extends TransformItem {

	public ImageItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}
}
