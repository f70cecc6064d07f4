package com.km.draw.paperartist.negativesplits;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A picture lying over the others.
 */
public class FrontItem extends TransformItem {

	public FrontItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}
}
