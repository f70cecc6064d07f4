package com.km.paperartist.magic.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.paperartist.magic.textart.ArtSticker;

/**
 * A picture of BlendView, which draws and hits only these (an inactive one nowhere).
 */
public class ArtItem extends ArtSticker {

    public ArtItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
