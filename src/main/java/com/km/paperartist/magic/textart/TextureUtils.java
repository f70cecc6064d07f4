package com.km.paperartist.magic.textart;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Gives a picture transparent areas through which whatever lies behind it shows: its edges fade
 * out.
 */
public class TextureUtils {

    /** Fades over a quarter of the shorter side. */
    public static Bitmap transform(Bitmap bitmap) {
        return transformWithSize(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4);
    }

    /**
     * Returns a copy whose pixels fade from opaque, size pixels in from the nearest edge, to
     * transparent at the edge. A size of 0 or less leaves the copy as it was.
     */
    public static Bitmap transformWithSize(Bitmap bitmap, int size) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int edge = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y));
                if (edge < size) {
                    int i = y * w + x;
                    pixels[i] = (pixels[i] & 0xFFFFFF) | ((Color.alpha(pixels[i]) * edge / size) << 24);
                }
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
