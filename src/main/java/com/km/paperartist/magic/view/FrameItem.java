package com.km.paperartist.magic.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.paperartist.magic.textart.ArtSticker;

/**
 * A frame picture of StickerView, drawn in both of its passes.
 */
public class FrameItem extends ArtSticker {

    public FrameItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
