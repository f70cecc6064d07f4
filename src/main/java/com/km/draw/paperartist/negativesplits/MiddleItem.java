package com.km.draw.paperartist.negativesplits;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * The unfiltered photo, which shows through the shape's cut-out when drawn with the DST_OVER
 * paint.
 */
public class MiddleItem extends TransformItem {

	public MiddleItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
