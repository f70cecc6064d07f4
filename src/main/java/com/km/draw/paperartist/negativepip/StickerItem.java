package com.km.draw.paperartist.negativepip;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.km.draw.paperartist.negativesplits.TransformItem;
import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;

/**
 * The photo in one window of a frame: placed, moved, scaled and turned like the split editor's
 * pictures, and drawn clipped to the window's outline.
 */
public class StickerItem extends TransformItem {

	private float loadScaleX = 1, loadScaleY = 1;
	private RectF bounds;
	private String imagePath;
	private boolean onTop;
	private Path outline;
	private Region outlineRegion;

	public StickerItem(Bitmap bitmap, Resources resources) {
		super(bitmap, resources);
	}

	public void setScaleX(float scaleX) {
		loadScaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		loadScaleY = scaleY;
	}

	public void setBounds(RectF bounds) {
		this.bounds = bounds;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setOnTop(boolean onTop) {
		this.onTop = onTop;
	}

	public boolean isOnTop() {
		return onTop;
	}

	/** Places the photo at its natural size at the top-left corner. */
	public void load(Resources resources) {
		placeOn(resources, new int[] { 0, 0 });
	}

	/** Centres the photo on bounds at the scale given by setScaleX and setScaleY. */
	public void loadInBounds(Resources resources, RectF bounds) {
		load(resources);
		TransformParams state = new TransformParams();
		state.set(bounds.centerX(), bounds.centerY(), true, (loadScaleX + loadScaleY) / 2, false, 0, 0, false, 0);
		setTransform(state);
	}

	/** As loadInBounds, with the photo then shown and hit only inside path. */
	public void loadWithPath(Resources resources, RectF bounds, Path path) {
		loadInBounds(resources, bounds);
		outline = path;
		outlineRegion = new Region();
		Rect clip = new Rect();
		bounds.roundOut(clip);
		outlineRegion.setPath(path, new Region(clip));
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		if (outline != null) {
			canvas.clipPath(outline);
		}
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean contains(float x, float y) {
		return outlineRegion != null ? outlineRegion.contains((int) x, (int) y) : super.contains(x, y);
	}
}
