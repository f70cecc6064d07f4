/*
 * Gives the split editor's item classes one shared ArtSticker base, built from a bitmap and
 * resources.
 */
package com.km.draw.paperartist.negativesplits;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.paperartist.magic.textart.ArtSticker;

/**
 * A picture of the split editor.
 */
public class TransformItem extends ArtSticker {

	public TransformItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}
}
