package com.km.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the maker's GPU library's pencil-sketch filter, worked on the CPU: each pixel's grey,
 * the Sobel edge strength over its 3x3 neighbourhood (the border pixels repeated past the edge), and
 * an opaque grey of 255 less that strength. Flat areas, dark or light, come out white; outlines dark.
 */
public class GPUImageSketchFilter extends GPUImageFilter {

	@Override
	Bitmap apply(Bitmap image) {
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] grey = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			grey[i] = (299 * Color.red(pixels[i]) + 587 * Color.green(pixels[i]) + 114 * Color.blue(pixels[i])) / 1000;
		}
		for (int y = 0; y < h; y++) {
			int up = Math.max(y - 1, 0) * w, row = y * w, down = Math.min(y + 1, h - 1) * w;
			for (int x = 0; x < w; x++) {
				int left = Math.max(x - 1, 0), right = Math.min(x + 1, w - 1);
				int gx = grey[up + right] + 2 * grey[row + right] + grey[down + right]
						- grey[up + left] - 2 * grey[row + left] - grey[down + left];
				int gy = grey[down + left] + 2 * grey[down + x] + grey[down + right]
						- grey[up + left] - 2 * grey[up + x] - grey[up + right];
				int value = 255 - (int) Math.min(255, Math.sqrt(gx * gx + gy * gy));
				pixels[row + x] = Color.rgb(value, value, value);
			}
		}
		Bitmap sketch = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		sketch.setPixels(pixels, 0, w, 0, 0, w, h);
		return sketch;
	}
}
