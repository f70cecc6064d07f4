package com.km.draw.paperartist.negativesplits;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A sticker lying over the split picture.
 */
public class ShapeItem extends TransformItem {

	public ShapeItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}
}
