package com.km.draw.paperartist.negativesplits;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The filtered photo, which the shape cuts through.
 */
public class BackItem extends TransformItem {

	public BackItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}
}
