/*
 * Composes layered images inside a square work area, where a shape cuts a window through the
 * background layers so a second set of layers shows through it, with freehand strokes drawn on
 * top. Items of several kinds share the images list. onDraw paints them grouped by kind, so list
 * order only decides which item of a kind is drawn later and found first on a touch. Touches go to
 * the path in freehand mode, to moving and resizing shapeRect in shape mode, and otherwise to
 * GestureHandler, which calls back into findItemAt, selectItem, reportItemState and transformItem.
 * onSizeChanged must run before setShapeId or setShapePosition, since both read bounds.
 */
package com.km.draw.paperartist.negativesplits;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.draw.paperartist.R;
import com.km.draw.paperartist.negativesplits.utils.BitmapScaler;
import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;
import com.km.paperartist.magic.view.GestureHandler;
import com.km.paperartist.magic.view.GestureHandler.StickerTapCallback;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This creates the shape & helps in erasing the selected shape and other editing processes
 *
 */
public class ShapeBlenderView extends View implements GestureHandler.SelectionListener, ScaleDetector.ScaleListener {


	/**
	 * Shared by every instance: bit 1 turns on rotation, and bit 2 switches reportItemState from
	 * one uniform scale to separate X and Y scales; the default 1 gives uniform scale with
	 * rotation.
	 */
	public static int drawFlags = 1;
	Paint blendPaint;
	/**
	 * Holds items of mixed kinds; within each kind, later entries are drawn later and are found
	 * first by findItemAt.
	 */
	public ArrayList<Object> images = new ArrayList<>();
	Context context;
	private GestureHandler dragHandler = new GestureHandler(this);
	private Bitmap bottomBitmap, texture;
	private final Paint bitmapPaint = new Paint();
	private boolean shapeMode = true;
	private Bitmap shapeBitmap;
	public Paint strokePaint;
	public RectF shapeRect;
	public Rect bounds;
	/**
	 * Copy of the most recent touch reported through the gesture callbacks.
	 */
	private StickerTapCallback touchPoint = new StickerTapCallback();
	private OnTapListener tapListener;
	private int drawColor = Color.WHITE;
	private int brushSize = 10;
	private int dragX, dragY;
	private int lastX, lastY;
	private boolean freeHandMode;
	/**
	 * Set to 20 in onSizeChanged; handleTouch negates a drag step when the touch is at or left of
	 * limitX, or at or above limitY.
	 */
	private int limitX, limitY;
	public Path path;
	private float currentScale = 1;
	private ScaleDetector scaleDetector;
	private boolean dragging = false;
	private int shapeId;

	public ShapeBlenderView(Context context) {
		this(context, null);
		this.context = context;
		initView();
	}

	public ShapeBlenderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initView();
	}

	public ShapeBlenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		scaleDetector = new ScaleDetector(this);
		blendPaint = new Paint();
		// DST_OVER draws new pixels behind what is already on the canvas; placeItem hands this
		// paint to a newly placed last MiddleItem.
		blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

		strokePaint = new Paint();
		strokePaint.setStrokeWidth(brushSize);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(drawColor);

		// Freehand strokes accumulate in this single path, which onDraw strokes last.
		path = new Path();
	}

	/**
	 * Factor from the previous scale callback; scaleShape compares against it to choose between
	 * growing and shrinking.
	 */
	float previousScale = 1;

	/**
	 * Resizes in fixed 5-pixel steps per side rather than by the factor. A factor above the
	 * previous one widens shapeRect by 10 in each direction; anything else narrows it by 10,
	 * unless a side is already 10 or less. Example: a 600x600 rect with the factor going from 1.02
	 * to 1.05 becomes 610x610 around the same center.
	 */
	private void scaleShape(float scale) {
		dragging = false;
		currentScale = scale;
		if (scale > previousScale) {
			shapeRect.inset(-5, -5);
		} else if (shapeRect.width() > 10 && shapeRect.height() > 10)
			// Shrinking stops before the rect would turn inside out.
			shapeRect.inset(5, 5);
		previousScale = scale;
	}

	/**
	 * Drags shapeRect in shape mode. DOWN arms dragging, and the shared tail records lastX and
	 * lastY. Each MOVE turns the distance from the last point into dragX and dragY, moves the
	 * shape, then updates the last point; for example, lastX 100 and touch x 130 give dragX 30.
	 * UP, a MOVE without a prior DOWN and any other action return before the last point is
	 * updated.
	 */
	private void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				dragX = (int) event.getX();
				dragY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				return;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					if (limitX >= event.getX())
						dragX = (int) (lastX - event.getX());
					else
						dragX = (int) ((int) event.getX() - lastX);

					// Only these four shapes move vertically; for other shapes dragY keeps its old
					// value and moveShape ignores it.
					if (shapeId == R.drawable.shape_creative || shapeId == R.drawable.shape_diamond
							|| shapeId == R.drawable.shape_flower || shapeId == R.drawable.shape_star) {
						if (limitY >= event.getY())
							dragY = (int) (lastY - event.getY());
						else
							dragY = (int) ((int) event.getY() - lastY);
					}
					moveShape();
					break;
				}
				return;
			default:
				return;
		}
		lastX = (int) event.getX();
		lastY = (int) event.getY();
	}

	/**
	 * Applies the step, then undoes it if the shape leaves the allowed range, so a rejected step
	 * leaves the shape where it was. The four free shapes must keep their left and right edges
	 * inside bounds; their vertical edges are not checked. Other shapes move only horizontally,
	 * and their left edge must stay between bounds.left + 10 and bounds.right - 60. Example: with
	 * bounds 0 to 1080, a left edge of 1030 exceeds 1020, so the step is undone.
	 */
	private void moveShape() {
		if (shapeId == R.drawable.shape_creative || shapeId == R.drawable.shape_diamond || shapeId == R.drawable.shape_flower
				|| shapeId == R.drawable.shape_star)
			shapeRect.offset(dragX, dragY);
		else
			shapeRect.offset(dragX, 0);

		if (shapeId == R.drawable.shape_creative || shapeId == R.drawable.shape_diamond || shapeId == R.drawable.shape_flower
				|| shapeId == R.drawable.shape_star) {
			if (bounds.left > shapeRect.left || bounds.right < shapeRect.right)
				shapeRect.offset(-dragX, -dragY);
		} else if ((bounds.left + 10) > shapeRect.left || (bounds.right - 60) < shapeRect.left) {
			shapeRect.offset(-dragX, 0);
		}
		invalidate();
	}

	/** <p>set shape's initial position</p> */
	public void setShapePosition(int offsetX) {
		// The four free shapes get bounds shrunk by 100 on every side, and other shapes get the
		// full bounds. Both are then shifted right by offsetX, and bounds must already be set by
		// onSizeChanged.
		if (shapeId == R.drawable.shape_creative || shapeId == R.drawable.shape_diamond || shapeId == R.drawable.shape_flower
				|| shapeId == R.drawable.shape_star)
			shapeRect = new RectF(bounds.left + 100, bounds.top + 100, bounds.right - 100, bounds.bottom - 100);
		else
			shapeRect = new RectF(bounds);

		shapeRect.offset(offsetX, 0);
	}

	/**
	 * Places an item at its natural size with its top-left at origin: the last item, or with last
	 * false the selected or last photo layer.
	 */
	public void placeItem(Context context, boolean last, int[] origin) {
		Resources res = context.getResources();
		int lastIndex = images.size();
		// The first MiddleItem that is selected, or that is the final list entry, is placed; if
		// none matches, nothing is placed.
		if (!last) {
			for (int i = 0; i < images.size(); i++) {

				if (images.get(i) instanceof MiddleItem
						&& (((MiddleItem) images.get(i)).isSelected() || images.size() == i + 1)) {
					((MiddleItem) images.get(i)).placeOn(res, origin);
					break;
				}

			}
		} else {
			// With last true, the last item in the list is placed, so the list must not be empty.
			if (images.get(lastIndex - 1) instanceof MiddleItem) {
				((MiddleItem) images.get(lastIndex - 1)).placeOn(res, origin);
				((MiddleItem) images.get(lastIndex - 1)).setPaint(blendPaint);
			} else if (images.get(lastIndex - 1) instanceof BackItem) {
				((BackItem) images.get(lastIndex - 1)).placeOn(res, origin);
			} else if (images.get(lastIndex - 1) instanceof ShapeItem) {
				((ShapeItem) images.get(lastIndex - 1)).placeOn(res, origin);
			} else if (images.get(lastIndex - 1) instanceof ImageItem) {
				((ImageItem) images.get(lastIndex - 1)).placeOn(res, origin);
			}
		}
	}

	/**
	 * Scans from the end of the list so later items win. Middle items can be hit only inside
	 * shapeRect and back items only outside it, matching where each shows through the cut-out.
	 * Front and shape items can be hit anywhere, and null is returned when nothing contains the
	 * point.
	 */
	@Override
	public Object findItemAt(StickerTapCallback touch) {

		float x = touch.getX();
		float y = touch.getY();

		for (int i = images.size() - 1; i >= 0; i--) {

			Object item = images.get(i);
			if (item instanceof FrontItem) {
				if (((FrontItem) item).contains(x, y))
					return item;

			} else if (item instanceof ShapeItem) {
				if (((ShapeItem) item).contains(x, y))
					return item;
			} else if (item instanceof MiddleItem && shapeRect.contains((int) x, (int) y)) {
				if (((MiddleItem) item).contains(x, y))
					return item;
			} else if (item instanceof BackItem && !shapeRect.contains((int) x, (int) y)) {
				if (((BackItem) item).contains(x, y))
					return item;
			}
		}
		return null;
	}

	/**
	 * Pinch resizing applies only to the four free shapes; other shapes keep their size.
	 */
	@Override
	public void onScale(ScaleDetector scaleDetector) {
		if (shapeId == R.drawable.shape_creative || shapeId == R.drawable.shape_diamond || shapeId == R.drawable.shape_flower
				|| shapeId == R.drawable.shape_star) {
			scaleShape(scaleDetector.getScaleFactor());
			invalidate();
		}
	}

	public void addImage(Object object) {
		images.add(object);
	}

	/**
	 * Moving a tapped ShapeItem to the end of the list makes it drawn last among shapes and found
	 * first by findItemAt.
	 */
	@Override
	public void selectItem(Object object, StickerTapCallback touchPoint) {
		this.touchPoint.set(touchPoint);

		if (object instanceof ShapeItem) {
			images.remove(object);
			images.add(object);
		}
		invalidate();
	}

	/**
	 * The uniform scale is the average of the X and Y scales, so scaleX 1.2 and scaleY 0.8 give
	 * 1.0. Any object that is not one of the four item kinds must be a TransformItem, or the cast
	 * throws ClassCastException.
	 */
	@Override
	public void reportItemState(Object object, TransformParams params) {
		float x, y;
		float scale;
		boolean hasScale, hasScaleXY;
		float scaleX, scaleY;
		boolean hasRotation;
		float rotation;

		if (object instanceof FrontItem) {
			FrontItem item = (FrontItem) object;

			x = item.getCenterX();
			y = item.getCenterY();
			// Exactly one of hasScale and hasScaleXY is true, chosen by bit 2 of drawFlags.
			hasScale = (drawFlags & 2) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2;
			hasScaleXY = (drawFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			hasRotation = (drawFlags & 1) != 0;
			rotation = item.getRotation();

		} else if (object instanceof MiddleItem) {
			MiddleItem item = (MiddleItem) object;

			x = item.getCenterX();
			y = item.getCenterY();
			hasScale = (drawFlags & 2) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2;
			hasScaleXY = (drawFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			hasRotation = (drawFlags & 1) != 0;
			rotation = item.getRotation();

		} else if (object instanceof BackItem) {
			BackItem item = (BackItem) object;

			x = item.getCenterX();
			y = item.getCenterY();
			hasScale = (drawFlags & 2) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2;
			hasScaleXY = (drawFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			hasRotation = (drawFlags & 1) != 0;
			rotation = item.getRotation();

		} else if (object instanceof ShapeItem) {
			ShapeItem item = (ShapeItem) object;

			x = item.getCenterX();
			y = item.getCenterY();
			hasScale = (drawFlags & 2) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2;
			hasScaleXY = (drawFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			hasRotation = (drawFlags & 1) != 0;
			rotation = item.getRotation();

		} else {
			TransformItem item = (TransformItem) object;

			x = item.getCenterX();
			y = item.getCenterY();
			hasScale = (drawFlags & 2) == 0;
			scale = (item.getScaleX() + item.getScaleY()) / 2;
			hasScaleXY = (drawFlags & 2) != 0;
			scaleX = item.getScaleX();
			scaleY = item.getScaleY();
			hasRotation = (drawFlags & 1) != 0;
			rotation = item.getRotation();

		}

		params.set(x, y, hasScale, scale, hasScaleXY, scaleX, scaleY, hasRotation, rotation);
	}

	/**
	 * Only middle, back and shape items accept transforms; front items and other objects return
	 * false without a redraw.
	 */
	@Override
	public boolean transformItem(Object object, TransformParams params, StickerTapCallback touchPoint) {
		this.touchPoint.set(touchPoint);
		boolean accepted = false;
		if (object instanceof MiddleItem) {
			MiddleItem item = (MiddleItem) object;
			accepted = item.setTransform(params);
		} else if (object instanceof BackItem) {
			BackItem item = (BackItem) object;
			accepted = item.setTransform(params);
		} else if (object instanceof ShapeItem) {
			ShapeItem item = (ShapeItem) object;
			accepted = item.setTransform(params);
		}

		if (accepted) {
			invalidate();
		}
		return accepted;
	}

	/**
	 * Picks by region rather than by exact hit. Inside shapeRect it takes the first ShapeItem or
	 * MiddleItem in list order; outside it takes the first ShapeItem or BackItem. The pick is
	 * moved to the end of the list and returned, or null is returned if no item of those kinds
	 * exists.
	 */
	public Object selectItemAt(StickerTapCallback touchPoint) {
		this.touchPoint.set(touchPoint);
		int x = (int) touchPoint.getX();
		int y = (int) touchPoint.getY();
		Iterator<?> s;

		if (shapeRect.contains(x, y)) {
			s = images.iterator();

			while (s.hasNext()) {
				Object object = s.next();
				if (object instanceof ShapeItem || (object instanceof MiddleItem)) {
					// Changing the list under the iterator works only because the loop returns at
					// once; continuing to iterate would throw ConcurrentModificationException.
					images.remove(object);
					images.add(object);
					invalidate();
					return object;
				}
			}
		} else {
			s = images.iterator();

			while (s.hasNext()) {
				Object object = s.next();

				if ((object instanceof ShapeItem) || (object instanceof BackItem)) {
					images.remove(object);
					images.add(object);
					invalidate();
					return object;
				}
			}
		}

		return null;
	}

	public void removeImage(Object object) {
		images.remove(object);
		invalidate();
	}

	/**
	 * The object chosen by the gesture handler is ignored, and selection is redone from the touch
	 * position. setOnTapListener must have been called first, because tapListener is used without
	 * a null check.
	 */
	@Override
	public void notifyTap(Object object, StickerTapCallback touchPoint) {
		Object sel = selectItemAt(touchPoint);
		tapListener.onTap(sel, touchPoint);

	}

	public Bitmap getBottomBitmap() {
		return bottomBitmap;
	}

	public Bitmap getFinalBitmap() {
		// Renders the whole view at its current size through draw into a new ARGB_4444 bitmap. The
		// view must be laid out first, since a zero width or height makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		draw(canvas);
		return bmp;
	}

	public ArrayList<Object> getImages() {
		return images;
	}

	public Bitmap getTexture() {
		return texture;
	}

	public Bitmap getTopBitmap() {
		return texture;
	}

	/**
	 * Paint order builds the cut-out: back items go first, the shape bitmap then erases them,
	 * middle items follow, and shape items and the freehand path go on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Once bounds exists, all drawing is confined to the square work area.
		if (bounds != null)
			canvas.clipRect(bounds);

		int count = images.size();

		for (int i = 0; i < count; i++) {
			if (images.get(i) instanceof BackItem) {
				((BackItem) images.get(i)).draw(canvas);
			}
		}

		// DST_OUT keeps the destination only where the source is transparent, so the shape's
		// opaque pixels clear the back layers inside shapeRect.
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		if (shapeBitmap != null) {
			canvas.drawBitmap(shapeBitmap, null, shapeRect, bitmapPaint);
		}

		for (int i = 0; i < count; i++) {
			if (images.get(i) instanceof MiddleItem) {
				((MiddleItem) images.get(i)).draw(canvas);
			}
		}

		for (int i = 0; i < count; i++) {
			if (images.get(i) instanceof ShapeItem) {
				((ShapeItem) images.get(i)).draw(canvas);
			}
		}

		canvas.drawPath(path, strokePaint);
	}

	/**
	 * bounds is a square as wide as the view, centered vertically, so a 1080x1920 view gives a top
	 * of 420 and a bottom of 1500. shapeRect starts as that square shifted right by centerX, so at
	 * 540 only its left half is on screen. Each size change replaces any earlier shapeRect.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		bounds = new Rect(0, (getHeight() / 2) - (getWidth() / 2), getWidth(),
				((getHeight() / 2) - (getWidth() / 2)) + getWidth());
		limitX = 20;
		limitY = 20;
		shapeRect = new RectF(bounds);
		shapeRect.offset(bounds.centerX(), 0);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// In freehand mode the finger draws into path, which onDraw strokes with strokePaint.
		if (freeHandMode) {
			// Every action other than DOWN, including UP, extends the current stroke.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				path.moveTo(event.getX(), event.getY());
			else
				path.lineTo(event.getX(), event.getY());
			invalidate();
			return true;
		}
		// Shape mode is on by default, so GestureHandler receives touches only after
		// setShapeMode(false); freehand mode takes precedence over both.
		if (shapeMode) {
			scaleDetector.onTouchEvent(event);
			handleTouch(event);
			return true;
		}
		return dragHandler.onTouchEvent(event);
	}

	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
		strokePaint.setStrokeWidth(this.brushSize);
		invalidate();
	}

	public void setDrawColor(int color) {
		drawColor = color;
		strokePaint.setColor(drawColor);
		invalidate();
	}

	public void setFreeHandDrawMode(boolean freeHandMode) {
		this.freeHandMode = freeHandMode;
	}

	public void setOnTapListener(OnTapListener tapListener) {
		this.tapListener = tapListener;
	}

	/**
	 * Frees the previous shape bitmap, then decodes the new one and scales it to fit bounds, which
	 * needs a prior onSizeChanged. The id also sets the movement and scaling rules used elsewhere,
	 * and no redraw is requested here.
	 */
	public void setShapeId(int shapeId) {
		this.shapeId = shapeId;
		if (shapeBitmap != null) {
			shapeBitmap.recycle();
			shapeBitmap = null;
		}
		shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeId);
		shapeBitmap = BitmapScaler.scale(shapeBitmap, bounds.width(), bounds.height(), BitmapScaler.ScaleMode.FIT);
	}

	public void setShapeMode(boolean shapeMode) {
		this.shapeMode = shapeMode;
	}

	/**
	 * Receives the item picked by selectItemAt, which may be null, together with the tap position.
	 */
	public static interface OnTapListener {

		public void onTap(Object object, StickerTapCallback touchPoint);
	}

}
