/*
 * Stacks two bitmaps, each scaled to fit the view and centered, and draws them rotated by angle
 * degrees about the view center. swapped decides which bitmap goes second; the second one is drawn
 * with paint, which carries the alpha from setAlphaValueOnBitmap. setTopBitmap and setBottomBitmap
 * size their bitmaps from getWidth and getHeight, so they need a laid-out view. getBitmap renders
 * the current state into a new ARGB_8888 bitmap of the view's size.
 */
package com.km.paperartist.magic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.km.draw.paperartist.negativesplits.utils.BitmapScaler;

public class OverlayView extends View {

    private Bitmap bottomBitmap;
    private Bitmap topBitmap;

    private Rect bottomRect;
    private Rect topRect;

    private int angle;

    private boolean swapped = false;
    private Paint paint;

    public OverlayView(Context context) {
        super(context);

        angle = 0;

        init(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        angle = 0;

        init(context);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        angle = 0;

        init(context);
    }

    @SuppressLint("NewApi")
	private void init(Context context) {
       paint = new Paint();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    /**
     * Draws the whole view into a fresh ARGB_8888 bitmap, so background, rotation and alpha all
     * appear in the result.
     */
    public Bitmap getBitmap(){
        Bitmap result = Bitmap.createBitmap(this.getWidth(),this.getHeight(),Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        this.draw(canvas);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotates about the canvas center in degrees; setAngle does not invalidate, so a new angle
        // shows on the next redraw.
        canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
        // Nothing is drawn until both bitmaps are set; the one drawn second, with paint, takes the
        // alpha.
        if (swapped) {
            if (topBitmap != null && bottomBitmap != null) {
                canvas.drawBitmap(bottomBitmap, null, bottomRect, null);
                canvas.drawBitmap(topBitmap, null, topRect,paint);
            }
        } else {
            if (bottomBitmap != null && topBitmap != null) {
                canvas.drawBitmap(topBitmap, null, topRect, null);
                canvas.drawBitmap(bottomBitmap, null, bottomRect,paint);
            }
        }
        canvas.restore();

        super.onDraw(canvas);
    }
    /**
     * Replaces the paint, so only the bitmap drawn second becomes translucent.
     */
    public void setAlphaValueOnBitmap(int alpha){

        paint = new Paint();
        paint.setAlpha(alpha);
        invalidate();
    }
    public void setAngle(int angle) {
        this.angle = angle;
    }

    public  void setTopBitmap(Bitmap bitmap){
        // Uses the current view size, which is 0 before layout.
        this.topBitmap = BitmapScaler.scale(bitmap,this.getWidth(), this.getHeight(), BitmapScaler.ScaleMode.FIT);
        // Centered with integer halving: a 501 px wide bitmap in a 720 px view gets 110..610, a
        // 500 px rect into which drawBitmap scales it.
        this.topRect = new Rect(this.getWidth() / 2 - topBitmap.getWidth() / 2, this.getHeight() / 2 - topBitmap.getHeight() / 2,
                this.getWidth() / 2 + topBitmap.getWidth() / 2,this.getHeight() / 2 + topBitmap.getHeight() / 2);
        this.invalidate();
    }
    public  void setBottomBitmap(Bitmap bitmap){
        this.bottomBitmap = BitmapScaler.scale(bitmap,this.getWidth(), this.getHeight(), BitmapScaler.ScaleMode.FIT);
        this.bottomRect = new Rect(this.getWidth() / 2 - bottomBitmap.getWidth() / 2, this.getHeight() / 2 - bottomBitmap.getHeight() / 2,
                this.getWidth() / 2 + bottomBitmap.getWidth() / 2,this.getHeight() / 2 + bottomBitmap.getHeight() / 2);
        this.invalidate();
    }
}
