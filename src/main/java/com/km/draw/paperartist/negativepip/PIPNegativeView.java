/*
 * Draws a collage in layers: the background bitmap at the top-left, then items not marked on top,
 * then the frame bitmap fitted and centred, then on-top items and touch guides. items is drawn in
 * list order and hit-tested from its end, so the last item is drawn over the others in its layer
 * and found first. GestureHandler receives every touch and calls back through findItemAt,
 * selectItem, reportItemState, transformItem and notifyTap to move and resize StickerItems.
 * imageBounds holds the margins around the fitted frame, left equal to right and top equal to
 * bottom, not a rectangle; the activity reads them to place slot outlines.
 */
package com.km.draw.paperartist.negativepip;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;
import com.km.paperartist.magic.view.GestureHandler;
import com.km.paperartist.magic.view.GestureHandler.StickerTapCallback;

import java.util.ArrayList;

public class PIPNegativeView extends View implements
		GestureHandler.SelectionListener {

	private Bitmap frameBitmap;
	private ArrayList<Object> items = new ArrayList<Object>();
	public RectF imageBounds;
	private GestureHandler gestureHandler = new GestureHandler(this);

	private StickerTapCallback gestureState = new StickerTapCallback();
	private TapListener tapListener;
	private boolean showGuides = true;
	private Paint guidePaint;
	// mode bits handed to the geometry listener
	private int geometryFlags = 1;
	public boolean captureMode;
	/**
	 * Background image drawn unscaled at the origin; setBackgroundImage recycles the one it
	 * replaces.
	 */
	private Bitmap bitmap;

	@TargetApi(11)
	public PIPNegativeView(Context context) {
		// Delegates down the constructor chain, so setLayerType runs once on each level.
		this(context, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@SuppressLint("NewApi")
	public PIPNegativeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@SuppressLint("NewApi")
	public PIPNegativeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		guidePaint = new Paint();
		imageBounds = new RectF();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void clearItems() {
		items.clear();
	}

	/**
	 * Loads the most recently added item, so items must not be empty. A null bounds loads it
	 * plainly, bounds with a path uses loadWithPath, and bounds without a path uses loadInBounds.
	 * A last item that is not a StickerItem is left as it is.
	 */
	public void applyPathToLast(Context context, RectF bounds, Path path) {
		Resources resources = context.getResources();
		int itemCount = items.size();
		if (bounds == null) {
			if (items.get(itemCount - 1) instanceof StickerItem) {
				((StickerItem) items.get(itemCount - 1)).load(resources);
			}
		} else if (path != null) {
			if (items.get(itemCount - 1) instanceof StickerItem) {
				((StickerItem) items.get(itemCount - 1)).loadWithPath(resources, bounds,
						path);
			}
		} else {
			if (items.get(itemCount - 1) instanceof StickerItem) {
				((StickerItem) items.get(itemCount - 1)).loadInBounds(resources,
						bounds);
			}
		}
	}

	public void addItem(Object item) {
		items.add(item);
	}

	@Override
	public Object findItemAt(StickerTapCallback gestureState) {
		float x = gestureState.getX();
		float y = gestureState.getY();
		int itemCount = items.size();
		for (int i = itemCount - 1; i >= 0; --i) {
			Object item = items.get(i);
			if (item instanceof StickerItem) {
				StickerItem photoItem = (StickerItem) item;
				if (photoItem.isOnTop() && photoItem.contains(x, y)) {
					return item;
				}
			}
		}

		for (int i = itemCount - 1; i >= 0; --i) {
			Object item = items.get(i);
			if (item instanceof StickerItem) {
				StickerItem stickerItem = (StickerItem) item;

				if (!stickerItem.isOnTop() && stickerItem.contains(x, y)) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * While a finger is down, marks up to two pointers with a circle of radius pressure times 40,
	 * so pressure 0.5 gives 20 px, and joins two pointers with a line.
	 */
	private void drawTouchGuides(Canvas canvas) {
		if (gestureState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1.0f);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);

			float[] x = gestureState.getXs();
			float[] y = gestureState.getYs();
			float[] d = gestureState.getPressures();
			int halfSize = 20;
			int count = Math.min(gestureState.getPointerCount(), 2);
			for (int i = 0; i < count; ++i) {
				canvas.drawCircle(x[i], y[i], d[i] * halfSize * 2,
						guidePaint);
			}
			if (count == 2) {
				guidePaint.setStrokeWidth(2.0f);
				canvas.drawLine(x[0], y[0], x[1], y[1], guidePaint);
			}
		}
	}

	@Override
	public void reportItemState(Object item,
			TransformParams params) {
		if (item instanceof StickerItem) {
			StickerItem stickerItem = (StickerItem) item;
			// With geometryFlags 1, bit 2 is clear and bit 1 is set, so the third and eighth
			// arguments are true and the fifth false. The single scale is the mean of the two
			// axes, e.g. 0.5 and 0.7 give 0.6.
			params.set(stickerItem.getCenterX(),
					stickerItem.getCenterY(),
					(geometryFlags & 2) == 0,
					(stickerItem.getScaleX() + stickerItem.getScaleY()) / 2,
					(geometryFlags & 2) != 0,
					stickerItem.getScaleX(), stickerItem.getScaleY(),
					(geometryFlags & 1) != 0,
					stickerItem.getRotation());
		}
	}

	@Override
	public boolean transformItem(Object item,
			TransformParams geometryState,
			StickerTapCallback gestureState) {
		// The copied state is what drawTouchGuides reads on the next draw.
		this.gestureState.set(gestureState);

		boolean handled = false;
		if (item instanceof StickerItem) {
			StickerItem stickerItem = (StickerItem) item;
			handled |= stickerItem.setTransform(geometryState);
		}

		// Redraws only when the item accepted the new transform.
		if (handled) {
			invalidate();
		}
		return handled;
	}

	@Override
	public void selectItem(Object item, StickerTapCallback gestureState) {
		this.gestureState.set(gestureState);
		if (item != null) {
			// Moving the item to the end draws it last in its layer and makes findItemAt hit it
			// first.
			items.remove(item);
			items.add(item);
		}
		// Redraws even when nothing was picked, so the touch guides follow the finger.
		invalidate();
	}

	public interface TapListener {
		void onTap(Object item, StickerTapCallback gestureState, int score);
	}

	@Override
	public void notifyTap(Object item, StickerTapCallback gestureState) {
		// tapListener must be set before any tap arrives.
		tapListener.onTap(item, gestureState, -1);
	}

	public Bitmap getBitmap() {
		return frameBitmap;
	}

	public ArrayList<Object> getImages() {
		return items;
	}

	/**
	 * Takes ownership of bitmap and recycles the previous frame. Fits the frame to the view width,
	 * falling back to the height when that would be too tall, and splits the leftover into equal
	 * margins. Example: a 1080x1920 view and a 1000x1000 frame give height 1080, so top and bottom
	 * are 420 and left and right 0. The view must already be laid out.
	 */
	public void setBitmap(Bitmap bitmap) {
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float ratio = width / height;
		float yHeight = getWidth() / ratio;
		float xWidth;

		imageBounds.top = (getHeight() - yHeight) / 2f;
		imageBounds.bottom = (getHeight() - yHeight) / 2f;
		imageBounds.left = 0;
		imageBounds.right = 0;

		if (yHeight > getHeight()) {
			yHeight = getHeight();
			xWidth = getHeight() * ratio;
			imageBounds.left = (getWidth() - xWidth) / 2f;
			imageBounds.right = (getWidth() - xWidth) / 2f;
			imageBounds.top = 0;
			imageBounds.bottom = 0;

			Log.e("View", getHeight() + " height : newHeight" + yHeight);
		}

		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		frameBitmap = bitmap;

	}

	@Override
	protected void onDetachedFromWindow() {

		// Recycles both bitmaps the view holds, so neither may be drawn after detach.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		System.gc();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int itemSize = items.size();

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		// Items not on top are drawn before the frame, so the frame is painted over them.
		for (int index = 0; index < itemSize; index++) {
			if (items.get(index) instanceof StickerItem) {
				if (!(((StickerItem) items.get(index)).isOnTop())) {
					((StickerItem) items.get(index)).draw(canvas);
				}
			}
		}
		if (frameBitmap != null) {
			float width = frameBitmap.getWidth();
			float height = frameBitmap.getHeight();
			float ratio = width / height;
			// Recomputes the margins as setBitmap does, keeping imageBounds in step with the
			// current view size.
			float yHeight = getWidth() / ratio;
			float xWidth = getWidth();

			imageBounds.top = (getHeight() - yHeight) / 2f;
			imageBounds.bottom = (getHeight() - yHeight) / 2f;
			imageBounds.left = 0;
			imageBounds.right = 0;

			if (yHeight > getHeight()) {
				yHeight = getHeight();
				xWidth = getHeight() * ratio;
				imageBounds.left = (getWidth() - xWidth) / 2f;
				imageBounds.right = (getWidth() - xWidth) / 2f;
				imageBounds.top = 0;
				imageBounds.bottom = 0;

				Log.e("View", getHeight() + " height : newHeight" + yHeight);
			}

			Rect dst = new Rect((int) imageBounds.left, (int) imageBounds.top,
					(int) (xWidth + imageBounds.left),
					(int) (imageBounds.top + yHeight));
			// The clip is never restored, so everything drawn after it, on-top items and guides
			// included, is limited to the frame rectangle.
			canvas.clipRect(dst);
			canvas.drawBitmap(frameBitmap, null, dst, null);
		}

		for (int index = 0; index < itemSize; index++) {
			if (items.get(index) instanceof StickerItem) {
				if (((StickerItem) items.get(index)).isOnTop()) {
					((StickerItem) items.get(index)).draw(canvas);
				}
			}
		}

		if (showGuides) {
			drawTouchGuides(canvas);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return gestureHandler.onTouchEvent(event);
	}

	public void setOnTapListener(TapListener listener) {
		this.tapListener = listener;
	}

	/**
	 * Recycles the previous background, so callers must not keep using it. The image is drawn
	 * unscaled at the origin, which is why the activity crops it to the view size first.
	 */
	public void setBackgroundImage(Bitmap bitmap) {
		if(this.bitmap!=null){
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.bitmap = bitmap;
		invalidate();
	}
}
