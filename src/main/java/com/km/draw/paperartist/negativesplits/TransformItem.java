package com.km.draw.paperartist.negativesplits;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.paperartist.magic.textart.ArtSticker;
import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;

/**
 * A picture of the split editor: an ArtSticker under the names ShapeBlenderView calls.
 */
public class TransformItem extends ArtSticker {

	public TransformItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}

	/** Places the picture at its natural size with its top-left at position. */
	public void applyFilter(Resources resources, int[] position) {
		placeOn(resources, position);
	}

	public boolean containsPoint(float x, float y) {
		return contains(x, y);
	}

	public boolean applyTransform(TransformParams state) {
		return setTransform(state);
	}

	public float getAngle() {
		return getRotation();
	}
}
