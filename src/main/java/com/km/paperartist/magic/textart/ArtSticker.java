/*
 * Keeps one bitmap on screen as a box with a center, a scale, a rotation in radians and unrotated
 * left/top/right/bottom bounds, which draw and contains both read. placeOn works out a candidate
 * center and scale (random the first time, otherwise the current values pulled back on screen) and
 * hands them to setBounds. setBounds rejects any box that stays outside the band 100 px in from
 * each screen edge, and otherwise commits the values. While firstLayout is set, setBounds reads
 * origin, which only placeOn stores, so placeOn must run before setTransform; that first pass puts
 * the bitmap's top-left at origin at scale 1.
 */
package com.km.paperartist.magic.textart;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ArtSticker {
    /**
     * A box is accepted only if it reaches into the band from 100 to width-100 (and the same
     * vertically); on a 1080 px wide screen, a box whose left edge is 990 is rejected.
     */
    private static final int MIN_VISIBLE_AREA = 100;
    private boolean active;
    private boolean firstLayout;
    private Bitmap bitmap;
    protected Paint paint;
    int origin[];
    private int bitmapWidth;
    private int bitmapHeight;
    private int screenWidth;
    private int screenHeight;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private float rotation;
    private float left;
    private float right;
    private float top;
    private float bottom;
    private int flags = 0x1;
    private int outlineStyle;
    /**
     * Border thickness in pixels added on every side of the bounds when draw paints the active
     * outline.
     */
    private int outlineWidth = 12;
    private int outlineColor = Color.WHITE;
    private int alpha = 255;


    public ArtSticker(Bitmap bitmap, Resources resources) {
        this.paint = new Paint();
        outlineStyle = 0;
        this.bitmap = bitmap;
        this.firstLayout = true;
        updateScreenSize(resources);
    }

    /**
     * Derives width and height from the orientation instead of the metrics' order: in portrait,
     * metrics of 1080x2340 give width 1080 and height 2340, and in landscape the larger value
     * becomes the width.
     */
    private void updateScreenSize(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
                Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) :
                Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  ?
                Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) :
                Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Returns false and changes nothing when the box fails the visibility check. Rotation is
     * stored but never enters the bounds, so a rotated box keeps its unrotated bounds.
     */
    private boolean setBounds(float centerX, float centerY, float scaleX, float scaleY, float rotation) {
        // bitmapWidth / 2 is integer division before scaling, so a 301 px bitmap at scale 0.5 gets
        // a half-width of 150 * 0.5 = 75.
        final float halfWidth = (bitmapWidth / 2) * scaleX;
        final float halfHeight = (bitmapHeight / 2) * scaleY;

        final float left = centerX - halfWidth;
        final float top = centerY - halfHeight;
        final float right = centerX + halfWidth;
        final float bottom = centerY + halfHeight;

        if (left > screenWidth - MIN_VISIBLE_AREA
                || right < MIN_VISIBLE_AREA
                || top > screenHeight - MIN_VISIBLE_AREA
                || bottom < MIN_VISIBLE_AREA) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // On the first layout, the checked center and scale are discarded: the bounds become
        // origin plus the bitmap size, and the center is the middle of that box.
        if (this.firstLayout) {
            this.right = bitmap.getWidth();
            this.bottom = bitmap.getHeight();

            this.left = origin[0];
            this.top = origin[1];
            this.right += this.left;
            this.bottom += this.top;

            this.centerX = this.left + (this.right - this.left) / 2;
            this.centerY = this.top + (this.bottom - this.top) / 2;
            this.scaleX = 1;
            this.scaleY = 1;
        }
        // Cleared only after the check passes, so a rejected first call leaves the next call on
        // the origin path.
        this.firstLayout = false;
        return true;
    }

    public float getCenterX() {
        return this.centerX;
    }

    /**
     * Refreshes the screen size, which may have changed with rotation, and caches the bitmap size
     * that setBounds needs for its half-extents.
     */
    public void placeOn(Resources resources, int[] origin) {

        updateScreenSize(resources);
        this.origin = origin;

        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        float px;
        float py;
        float sx;
        float sy;

        if (this.firstLayout) {
            // Scales relative to the longer sides. Example: a 2340 px long screen and a 500x400
            // bitmap give a ratio of 4.68, so the random scale falls in [0.2, 1.604).
            final double ratio = (float) Math.max(screenWidth, screenHeight)
                    / Math.max(bitmapWidth, bitmapHeight);

            // Random centers lie in [100, screen-100), inside the visibility band. On the first
            // layout they only decide whether setBounds' check passes, because setBounds then
            // replaces them with the origin placement.
            px = (float) (Math.random() * (screenWidth - 200)) + 100;
            py = (float) (Math.random() * (screenHeight - 200)) + 100;
            sx = sy = (float) (ratio * Math.random() * 0.3 + 0.2);
        } else {
            // Keeps the current transform but moves a center back on screen when the stored bounds
            // are now off it, for example after a rotation shrinks the width; right < 100 moves
            // the center to x = 100.
            py = centerY;
            px = centerX;
            sx = scaleX;
            sy = scaleY;
            if (right < MIN_VISIBLE_AREA) {
                px = MIN_VISIBLE_AREA;
            } else if (left > screenWidth - MIN_VISIBLE_AREA) {
                px = screenWidth - MIN_VISIBLE_AREA;
            }
            if (bottom < MIN_VISIBLE_AREA) {
                py = MIN_VISIBLE_AREA;
            } else if (top > screenHeight - MIN_VISIBLE_AREA) {
                py = screenHeight - MIN_VISIBLE_AREA;
            }
        }

        // The result is not checked, and rotation is reset to 0 on every placement.
        setBounds(px, py, sx, sy, 0);
    }


    /**
     * Rotates about the middle of the bounds, so the bitmap turns in place; paint carries the
     * sticker's alpha for the bitmap.
     */
    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.save();

        float midx = (this.right + this.left) / 2;
        float midy = (this.bottom + this.top) / 2;

        if (bitmap == null) {
            canvas.setBitmap(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
        } else {
            final Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            canvas.translate(midx, midy);
            // Converts the stored radians to the degrees that Canvas.rotate takes; π/2 becomes 90.
            canvas.rotate(rotation * 180 / (float) Math.PI);
            canvas.translate(-midx, -midy);
            // The outline is a filled rectangle, outlineWidth larger on each side and drawn before
            // the bitmap, so only a 12 px frame stays visible around it.
            if (isActive()) {
                Paint paint = new Paint();
                paint.setColor(this.outlineColor);
                paint.setAlpha(alpha);

                Path p = new Path();
                if (outlineStyle == 0)
                    canvas.drawRect(new Rect((int) left - outlineWidth, (int) top - outlineWidth, (int) right + outlineWidth, (int) bottom + outlineWidth), paint);
                if (outlineStyle != 0)
                    canvas.drawPath(p, paint);
            }
            // A null source rect draws the whole bitmap, scaled into the truncated bounds.
            canvas.drawBitmap(bitmap, null, rect, paint);

            canvas.restore();
        }
    }

    /**
     * Hit-tests the unrotated bounds with inclusive edges, so corners of a rotated sticker's box
     * still count as hits.
     */
    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * The initial flags 0x1 leave bit 2 clear, so both axes take the uniform getScale.
     */
    public boolean setTransform(BitmapSticker.TransformParams p) {
        return setBounds(p.getX(), p.getY(),
                (flags & 2) != 0 ? p.getScaleX() : p.getScale(),
                (flags & 2) != 0 ? p.getScaleY() : p.getScale(),
                p.getRotation());
    }

    public float getCenterY() {
        return this.centerY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float getRotation() {
        return this.rotation;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isSelected() {
        return isActive();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Returns the array that placeOn stored, not a copy.
     */
    public int[] getOrigin() {
        return origin;
    }

    /**
     * Makes the next placeOn put the bitmap back at its origin, at scale 1.
     */
    public void reset() {
        this.firstLayout = true;
    }

    /**
     * The float bounds are truncated to int, the same way draw truncates them.
     */
    public Rect getBounds() {
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }
}
