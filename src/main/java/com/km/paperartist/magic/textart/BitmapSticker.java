/*
 * Holds a bitmap as a box in a view of fixed size, with a center, a per-axis scale, a rotation in
 * radians and unrotated bounds. setTransform reads a TransformParams, picks uniform or per-axis
 * scale from flags and passes the values to setBounds. setBounds commits them only if the box
 * still reaches 100 px into the view, so the center and scale stay 0 until a transform succeeds.
 * draw and contains both use the stored bounds, and both switch to clipRect when clipping is
 * enabled. TransformParams carries the gesture values, and its getters return 1 for scale or 0 for
 * rotation when the matching has flag is off.
 */
package com.km.paperartist.magic.textart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapSticker implements Cloneable {

    private boolean outlined;

    /**
     * When clipEnabled is set, this rectangle limits drawing and replaces the bounds for hit
     * tests.
     */
    private RectF clipRect;

    private Bitmap bitmap;

    private Paint paint;

    /**
     * The view size used for the visibility band; it is fixed at construction.
     */
    private int viewWidth;

    private int viewHeight;

    private int bitmapHeight;

    private int bitmapWidth;

    private float top;

    private float right;

    private float left;

    private float centerX;

    private float centerY;

    private float scaleX;

    private float scaleY;

    private float rotation;

    private boolean selected;

    private boolean clipEnabled;

    private int flags;

    private float bottom;

    public int borderWidth;

    /** The sticker of bitmap, laid out in a view of the given size. */
    public BitmapSticker(Bitmap bitmap, int viewWidth, int viewHeight) {
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Same visibility rule as the on-screen sticker but measured against the view size, with no
     * first-layout override; on failure the previous transform stays.
     */
    private boolean setBounds(float cx, float cy, float scaleX, float scaleY, float rotation) {
        // Integer halving: a 201 px bitmap at scale 2 gets a half-width of 100 * 2 = 200, not 201.
        final float halfWidth = (bitmapWidth / 2) * scaleX;
        final float halfHeight = (bitmapHeight / 2) * scaleY;

        final float left = cx - halfWidth;
        final float top = cy - halfHeight;
        final float right = cx + halfWidth;
        final float bottom = cy + halfHeight;

        final int MIN_VISIBLE_AREA = 100;
        // With a 720 px wide view, a box whose left edge is 650 (> 620) or whose right edge is 90
        // (< 100) is rejected.
        if (left > viewWidth - MIN_VISIBLE_AREA
                || right < MIN_VISIBLE_AREA
                || top > viewHeight - MIN_VISIBLE_AREA
                || bottom < MIN_VISIBLE_AREA) {
            return false;
        }

        this.centerX = cx;
        this.centerY = cy;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        return true;
    }
    public void draw(Canvas canvas) {
        canvas.save();

        float midx = (this.right + this.left) / 2;
        float midy = (this.bottom + this.top) / 2;

        if (bitmap == null) {
            canvas.setBitmap(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
        } else {
            final Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);

            // The clip is set before rotating, so it stays axis-aligned in view coordinates while
            // the bitmap turns inside it.
            if (clipEnabled) {
                canvas.clipRect(clipRect);
            }

            canvas.translate(midx, midy);
            // rotation is in radians and Canvas.rotate takes degrees.
            canvas.rotate(rotation * 180 / (float) Math.PI);
            canvas.translate(-midx, -midy);
            // A white rectangle, borderWidth larger on each side and painted under the bitmap,
            // leaves a white frame of that width.
            if (isOutlined()) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
               canvas.drawRect(new Rect((int) left - borderWidth, (int) top - borderWidth, (int) right + borderWidth, (int) bottom + borderWidth), paint);
            }
            canvas.drawBitmap(bitmap, null, rect, paint);

            canvas.restore();
        }
    }


    public boolean isOutlined() {
        return outlined;
    }

    /**
     * With clipping on, a hit means inside clipRect, not inside the sticker. The coordinates are
     * truncated first, so x = 10.7 is tested as 10.
     */
    public boolean contains(float x, float y) {
        if (clipEnabled) {
            return clipRect.contains((int) x, (int) y);
        }
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Flag bit 2 selects per-axis scales (scaleX, scaleY). Without it, both axes take the single
     * scale.
     */
    public boolean setTransform(TransformParams params) {
        return setBounds(params.getX(), params.getY(),
                (flags & 2) != 0 ? params.getScaleX() : params.getScale(),
                (flags & 2) != 0 ? params.getScaleY() : params.getScale(),
                params.getRotation());
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A mutable holder through which the view and the stickers exchange a gesture's position,
     * scales and rotation.
     */
    public static class TransformParams {
        public float x;
        public float y;
        public boolean hasScale;
        public float scale;
        public boolean hasRotation;
        public float rotation;
        public boolean hasScaleXY;
        public float scaleX;
        public float scaleY;

        public float getX() {
            return x;
        }


        /**
         * Leaves the has flags untouched, so the getters keep following whatever flags an earlier
         * call set.
         */
        public void set(float x, float y, float scale, float scaleX, float scaleY, float rotation) {
            this.x = x;
            this.y = y;
            // A zero scale is stored as 1, so a scale of 0 can never collapse the bounds to a
            // point.
            this.scale = scale == 0 ? 1 : scale;
            this.scaleX = scaleX == 0 ? 1 : scaleX;
            this.scaleY = scaleY == 0 ? 1 : scaleY;
            this.rotation = rotation;
        }

        /**
         * Sets values and flags together; BlendView.reportItemState fills the holder through this
         * form.
         */
        public void set(float x, float y, boolean hasScale, float scale, boolean hasScaleXY, float scaleX,float scaleY, boolean hasRotation, float rotation) {
            this.x = x;
            this.y = y;
            this.hasScale = hasScale;
            this.scale = scale == 0 ? 1 : scale;
            this.hasScaleXY = hasScaleXY;
            this.scaleX = scaleX == 0 ? 1 : scaleX;
            this.scaleY = scaleY == 0 ? 1 : scaleY;
            this.hasRotation = hasRotation;
            this.rotation = rotation;
        }

        public float getY() {
            return y;
        }

        /**
         * With hasScale off, the stored scale is ignored and 1 is returned.
         */
        public float getScale() {
            return !hasScale ? 1 : scale;
        }

        public float getScaleX() {
            return !hasScaleXY ? 1 : scaleX;
        }
        public float getScaleY() {
            // Gated by hasScaleXY as well, so both per-axis scales switch on and off together.
            return !hasScaleXY ? 1 : scaleY;
        }

        /**
         * With hasRotation off, the rotation reads as 0 whatever was stored.
         */
        public float getRotation() {
            return !hasRotation ? 0 : rotation;
        }
    }
}
