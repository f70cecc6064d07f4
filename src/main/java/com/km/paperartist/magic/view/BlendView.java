/*
 * Shows a stack of mixed items, with index 0 at the bottom and the last entry on top, and answers
 * GestureHandler's callbacks for it. findItemAt hit-tests from the top down, reportItemState
 * copies an item's transform into TransformParams, transformItem applies new params and redraws
 * only on success, and selectItem moves the item to the top. onDraw paints only ArtItem entries,
 * then the touch markers. refresh resets the bottom two entries: index 0 goes back to its origin,
 * opaque and inactive, while index 1 becomes active at alphaOnTop. getFinalBitmap renders the view
 * clipped to the bounds of index 0.
 */
package com.km.paperartist.magic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.paperartist.magic.textart.ArtSticker;
import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;

import java.util.ArrayList;

public class BlendView extends View implements GestureHandler.SelectionListener {

    /**
     * Built with this view as its listener; onTouchEvent passes every event to it, and it calls
     * back into the overrides below.
     */
    private GestureHandler gestureHandler = new GestureHandler(this);

    /**
     * Draw order and hit-test order both come from this list; getImages returns the list itself,
     * so callers add items to it directly.
     */
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Holds a copy of the latest gesture state, set by transformItem and selectItem, which
     * drawTouchPoints reads.
     */
    private GestureHandler.StickerTapCallback touchState = new GestureHandler.StickerTapCallback();

    Context context;

    private boolean showTouchPoints = true;
    private Paint touchPaint = new Paint();
    private OnTapListener tapListener;

    private int alphaOnTop;

    /**
     * blend mode attributes
     **/

    public static int blendMode = 1;

    /**
     * DST_OVER draws new pixels behind those already in the destination.
     */
    Paint blendPaint;

    /**
     * Chains to the three-argument constructor, which already sets context and blendPaint; both
     * are assigned again here.
     */
    public BlendView(Context context) {
        this(context, null);
        this.context = context;
        initBlendPaint();
    }

    public BlendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initBlendPaint();
    }

    public BlendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBlendPaint();
    }

    /**
     * Draws at most two pointers, each as a circle of radius 40 × pressure (pressure 0.5 gives 20
     * px), plus a line joining them when there are exactly two.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (touchState.isDown()) {
            touchPaint.setColor(Color.GREEN);
            touchPaint.setStrokeWidth(1);
            touchPaint.setStyle(Paint.Style.STROKE);
            touchPaint.setAntiAlias(true);

            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] ss = touchState.getPressures();
            int pc = Math.min(touchState.getPointerCount(), 2);
            for (int i = 0; i < pc; i++) {
                float r = 20.0f * ss[i];
                canvas.drawCircle(xs[i], ys[i], 2 * r, touchPaint);
            }

            if (pc == 2) {
                touchPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], touchPaint);
            }
        }
    }

    private void initBlendPaint()
    {
        blendPaint = new Paint();
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    /**
     * Two top-down passes: the first checks active ArtItems, StickerItems and plain ArtStickers,
     * and the second checks BlendItems. A hit in the first group therefore wins even over a
     * BlendItem stacked above it. Returns null when nothing is hit.
     */
    @Override
    public Object findItemAt(GestureHandler.StickerTapCallback touch) {
        final float x = touch.getX();
        final float y = touch.getY();
        final int count = images.size();
        for (int i = count - 1; i >= 0; i--) {

            final Object imageItem = images.get(i);
            // Inactive ArtItems are skipped, so after refresh only index 1, not the base at index
            // 0, can be grabbed.
            if (imageItem instanceof ArtItem && ((ArtItem) imageItem).isActive()) {
                ArtItem artItem = ((ArtItem) imageItem);
                if (artItem.contains(x, y)) {
                    return imageItem;
                }
            } else if (imageItem instanceof StickerItem) {
                StickerItem stickerItem = ((StickerItem) imageItem);
                if (stickerItem.contains(x, y)) {
                    return imageItem;
                }
            }else if (imageItem.getClass() == ArtSticker.class) {
                ArtSticker artSticker = ((ArtSticker) imageItem);
                if (artSticker.contains(x, y)) {
                    return imageItem;
                }
            }
        }

        for (int i = count - 1; i >= 0; i--) {
            final Object it = images.get(i);
            if (it instanceof BlendItem
                    && ((BlendItem) it).contains(x, y)) {
                return it;
            }
        }

        return null;
    }

    /**
     * With fewer than two items, nothing is reset and the view is only redrawn.
     */
    public void refresh() {

        /** set default values on images **/

        if (images.size() >= 2) {
            if (images.get(0) instanceof ArtItem) {
                ((ArtItem) images.get(0)).reset();
                ((ArtItem) images.get(0)).placeOn(context.getResources(), ((ArtItem) images.get(0)).getOrigin());
                ((ArtItem) images.get(0)).setAlpha(255);
                ((ArtItem) images.get(0)).setActive(false);

            }

            // The top image takes the stored alpha and becomes the one that findItemAt can return.
            if (images.get(1) instanceof ArtItem) {
                ((ArtItem) images.get(1)).setAlpha(alphaOnTop);
                ((ArtItem) images.get(1)).setActive(true);
            }
        }

        invalidate();
    }

    /**
     * Bit 2 of blendMode selects per-axis scaling: scaleX and scaleY carry the item's x and y
     * scales. Otherwise a uniform scale is used, their average (1.0 and 2.0 give 1.5). Bit 1
     * enables rotation, and the default 1 means uniform scale with rotation. blendMode is static,
     * so every view shares it.
     */
    @Override
    public void reportItemState(Object item, TransformParams p) {

        boolean hasScale;
        float scale;
        boolean hasScaleXY;
        float scaleX;
        float scaleY = 0f;
        boolean hasRotation;
        float rotation;
        float centerX;
        float centerY;

        // Each branch reads the same getters; the order matters only for an object that matches
        // more than one type.
        if (item instanceof FrameItem) {
            FrameItem frameItem = (FrameItem) item;
            centerX = frameItem.getCenterX();
            centerY = frameItem.getCenterY();
            hasScale = (blendMode & 2) == 0;
            scale = (frameItem.getScaleX() + frameItem.getScaleY()) / 2;
            hasScaleXY = (blendMode & 2) != 0;
            scaleX = frameItem.getScaleX();
            scaleY = frameItem.getScaleY();
            hasRotation = (blendMode & 1) != 0;
            rotation = frameItem.getRotation();
        }else if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;
            centerX = stickerItem.getCenterX();
            centerY = stickerItem.getCenterY();
            hasScale = (blendMode & 2) == 0;
            scale = (stickerItem.getScaleX() + stickerItem.getScaleY()) / 2;
            hasScaleXY = (blendMode & 2) != 0;
            scaleX = stickerItem.getScaleX();
            scaleY = stickerItem.getScaleY();
            hasRotation = (blendMode & 1) != 0;
            rotation = stickerItem.getRotation();
        } else if (item instanceof ArtItem) {
            ArtItem artItem = (ArtItem) item;
            centerX = artItem.getCenterX();
            centerY = artItem.getCenterY();
            hasScale = (blendMode & 2) == 0;
            scale = (artItem.getScaleX() + artItem.getScaleY()) / 2;
            hasScaleXY = (blendMode & 2) != 0;
            scaleX = artItem.getScaleX();
            scaleY = artItem.getScaleY();
            hasRotation = (blendMode & 1) != 0;
            rotation = artItem.getRotation();
        }else if(item instanceof ArtSticker){
            ArtSticker artSticker = (ArtSticker) item;
            centerX = artSticker.getCenterX();
            centerY = artSticker.getCenterY();
            hasScale = (blendMode & 2) == 0;
            scale = (artSticker.getScaleX() + artSticker.getScaleY()) / 2;
            hasScaleXY = (blendMode & 2) != 0;
            scaleX = artSticker.getScaleX();
            scaleY = artSticker.getScaleY();
            hasRotation = (blendMode & 1) != 0;
            rotation = artSticker.getRotation();
        } else {
            // Anything not matched above is cast to BlendItem, and the cast throws
            // ClassCastException for any other type.
            BlendItem blendItem = (BlendItem) item;
            centerX = blendItem.getCenterX();
            centerY = blendItem.getCenterY();
            hasScale = (blendMode & 2) == 0;
            scale = (blendItem.getScaleX() + blendItem.getScaleY()) / 2;
            hasScaleXY = (blendMode & 2) != 0;
            scaleX = blendItem.getScaleX();
            scaleY = blendItem.getScaleY();
            hasRotation = (blendMode & 1) != 0;
            rotation = blendItem.getRotation();
        }

        // The nine-argument set also turns any zero scale into 1.
        p.set(centerX, centerY, hasScale, scale, hasScaleXY, scaleX, scaleY, hasRotation, rotation);
    }

    /**
     * Returns the item's verdict; a transform that would push the item out of view returns false
     * and skips the redraw. Items that are none of the first three types are cast to FrameItem.
     */
    @Override
    public boolean transformItem(Object imageItem, TransformParams p, GestureHandler.StickerTapCallback touchState) {
        final boolean ok;

        this.touchState.set(touchState);

        if (imageItem instanceof ArtItem) {
            ok = ((ArtItem) imageItem).setTransform(p);
        } else if (imageItem instanceof ArtSticker) {
            ok = ((ArtSticker) imageItem).setTransform(p);
        } else if (imageItem instanceof BlendItem) {
            ok = ((BlendItem) imageItem).setTransform(p);
        } else {
            ok = ((FrameItem) imageItem).setTransform(p);
        }

        if (ok) invalidate();

        return ok;
    }

    /**
     * Moving the item to the end of the list puts it on top for both drawing and later hit tests;
     * a null item only updates the touch state.
     */
    @Override
    public void selectItem(Object imageItem, GestureHandler.StickerTapCallback touchState) {
        this.touchState.set(touchState);
        if (imageItem != null) {
            images.remove(imageItem);
            images.add(imageItem);
        }

        invalidate();
    }

    /**
     * Called without a null check, so setOnTapListener must run before the first tap arrives.
     */
    @Override
    public void notifyTap(Object imageItem, GestureHandler.StickerTapCallback touchState) {
        tapListener.onTap(imageItem, touchState);
    }

    /**
     * Needs a non-empty list. The ARGB_4444 output has the view's size, and pixels outside the
     * clip stay transparent.
     */
    public Bitmap getFinalBitmap() {

        Rect rect = null;

        if (images.get(0) instanceof ArtItem) {
            rect = ((ArtItem) images.get(0)).getBounds();
        }

        Bitmap finalOutputBitmap = Bitmap.createBitmap(
                getWidth(), getHeight(), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(finalOutputBitmap);
        // Clips to the bounds of index 0 when it is an ArtItem; otherwise rect stays null.
        canvas.clipRect(rect);
        this.draw(canvas);

        return finalOutputBitmap;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int count = images.size();

        // Drawn from index 0 upward, so later entries cover earlier ones.
        for (int i = 0; i < count; i++) {
            Object imageItem = images.get(i);
            if (imageItem instanceof ArtItem)
                ((ArtItem) imageItem).draw(canvas);

        }

        // Drawn last, so the markers sit above every item.
        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return gestureHandler.onTouchEvent(event);
    }

    public void setAlphaOnTopImage(int alpha) {

        this.alphaOnTop = alpha;
        refresh();

    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;

    }

    /**
     * Moves the bottom item to the top; with [A, B] this gives [B, A]. refresh then resets B as
     * the new base and gives A the top alpha and active state. Throws on an empty list.
     */
    public void setSwitcher(boolean switcher) {
        Object imageItem = images.get(0);
        if (imageItem != null) {
            images.remove(imageItem);
            images.add(imageItem);
        }

        invalidate();
        refresh();
    }


    /**
     * Receives the item GestureHandler reports as tapped, with the touch state at that moment.
     */
    public interface OnTapListener {
        void onTap(Object sticker, GestureHandler.StickerTapCallback touch);
    }
}
