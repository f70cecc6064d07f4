package com.km.paperartist.magic.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.paperartist.magic.textart.ArtSticker;

/**
 * A picture that StickerView and BlendView hit only where no other item lies.
 */
public class BlendItem extends ArtSticker {

    public BlendItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
