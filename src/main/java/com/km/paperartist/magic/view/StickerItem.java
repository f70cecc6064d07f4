package com.km.paperartist.magic.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.km.paperartist.magic.textart.ArtSticker;

/**
 * A sticker of StickerView.
 */
public class StickerItem extends ArtSticker {

    public StickerItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    /**
     * StickerView draws its stickers in two passes, behind and in front of its top bitmap: an
     * active sticker is drawn in the front pass, the others in the one behind.
     */
    public void draw(Canvas canvas, boolean behind, boolean front) {
        if (isActive() ? front : behind) {
            draw(canvas);
        }
    }
}
