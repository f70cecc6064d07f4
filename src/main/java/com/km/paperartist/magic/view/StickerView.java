/*
 * Shows a picture editor canvas: a centred bottom bitmap, a list of movable items, and a top
 * bitmap drawn with DST_OVER so it only shows through where nothing has been painted yet. Touch
 * events go to a GestureHandler built on this view, and the overridden SelectionListener methods
 * let it hit-test, reorder, read and transform the items. Each item type is handled by an
 * instanceof chain rather than a shared interface. Both bitmaps must be set after layout because
 * they are scaled to the view size, and loadBitmaps reworks one of them on an AsyncTask before
 * redrawing.
 */
package com.km.paperartist.magic.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.draw.paperartist.negativesplits.utils.BitmapScaler;
import com.km.draw.paperartist.negativesplits.utils.BitmapScaler.ScaleMode;
import com.km.draw.paperartist.negativesplits.utils.LoadingIndicator;
import com.km.paperartist.magic.textart.ArtSticker;
import com.km.paperartist.magic.textart.TextureUtils;
import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;
import com.km.paperartist.magic.view.GestureHandler.SelectionListener;
import com.km.paperartist.magic.view.GestureHandler.StickerTapCallback;

import java.util.ArrayList;

public class StickerView extends View implements SelectionListener {

    /**
     * Static, so all instances share it. Bit 1 sets oFree, and bit 2 switches between xFree and
     * sFree in reportItemState; with the default 1, oFree and xFree are true and sFree is false.
     */
    public static int flags = 1;

    /**
     * List order is draw order, so the last entry is on top and is hit-tested first. BlendItem
     * entries take part in hit tests and transforms but no onDraw pass draws them.
     */
    private ArrayList<Object> items = new ArrayList<>();

    private Bitmap bottomBitmap, topBitmap;


    private GestureHandler touchController = new GestureHandler(this);
    /**
     * Copy of the latest touch, refreshed by selectItem and transformItem and read by drawGuides.
     */
    private StickerTapCallback touchInfo = new StickerTapCallback();

    private boolean guidesVisible = true;

    private Paint guidePaint = new Paint();
    Paint maskPaint;
    /**
     * A quarter of the shorter side of the fitted top bitmap, computed in setTopBitmap and passed
     * to TextureUtils when the top bitmap is reworked.
     */
    private int textureSize;

    private OnTapListener tapListener;
    private LoadTask loadTask = null;
    /**
     * Draws at most two pointers, each as a circle of radius 40 times pressure (a pressure of 0.5
     * gives 20 px), plus a line joining them when two fingers are down.
     */
    private void drawGuides(Canvas canvas) {
        if (touchInfo.isDown()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] xs = touchInfo.getXs();
            float[] ys = touchInfo.getYs();
            float[] rs = touchInfo.getPressures();
            int n = Math.min(touchInfo.getPointerCount(), 2);
            for (int i = 0; i < n; i++)
                canvas.drawCircle(xs[i], ys[i], 20 * rs[i] * 2, guidePaint);
            if (n == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
            }
        }
    }

    public StickerView(Context context) {
        // The chain ends in the three-argument constructor, so context and maskPaint are set
        // before this line continues.
        this(context, null);
        this.context = context;
        initPaint();
    }
    /**
     * Kept for LoadTask, which casts it to Activity, so loadBitmaps needs a view created with an
     * Activity context.
     */
    Context context;
    private void initPaint() {
        maskPaint = new Paint();
        // DST_OVER keeps what is already on the canvas and paints the source only where the
        // destination is transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initPaint();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initPaint();
    }

    /**
     * Searches from the end of the list, because selectItem puts the touched item last and it is
     * drawn on top.
     */
    @Override
    public Object findItemAt(StickerTapCallback info) {
        float x = info.getX(), y = info.getY();

        for (int i = items.size()-1; i >= 0 ; i--) {
            Object o = items.get(i);
            if (o instanceof FrameItem) {
                FrameItem f = (FrameItem) o;
                if (f.contains(x, y))
                    return o;
            } else if(o instanceof StickerItem) {
                StickerItem s = (StickerItem) o;
                if (s.contains(x, y))
                    return o;
            }else if(o.getClass() == ArtSticker.class){
                ArtSticker s = (ArtSticker) o;
                if (s.contains(x, y))
                    return o;
            }
        }
        // blend items are only picked when no other item was hit
        for (int i = items.size()-1; i >= 0 ; i--) {
            Object o = items.get(i);
            if(o instanceof BlendItem) {
                BlendItem s = (BlendItem) o;
                if (s.contains(x, y))
                    return o;
            }
        }

        return null;
    }

    /**
     * Fields are nulled after recycling so onDraw skips them and the setters do not recycle the
     * same bitmap again.
     */
    public void recycleBitmaps() {
        if (topBitmap != null) {
            topBitmap.recycle();
            topBitmap = null;
        }
        if (bottomBitmap != null) {
            bottomBitmap.recycle();
            bottomBitmap = null;
        }
    }

    /**
     * Places an item with its top-left at origin. With last set, the last item is placed, so the
     * list must not be empty. Otherwise the loop stops at the first sticker that is selected or is
     * the last entry, and places it.
     */
    public void placeItem(Context context, boolean last, int[] origin) {

        Resources res = context.getResources();
        int size = items.size();
        StickerItem sticker;
        // If no sticker is selected and the last entry is not a StickerItem, nothing is placed.
        if (!last) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof StickerItem) {
                    StickerItem item = (StickerItem) items.get(i);
                    if (item.isSelected() || items.size() == (i + 1)) {
                        sticker = item;
                        sticker.placeOn(res, origin);
                        break;
                    }
                }
            }
        } else {
            // An empty list makes size - 1 equal -1 and get throws; a last entry that is neither
            // StickerItem nor exactly ArtSticker is left as is.
            if (items.get(size - 1) instanceof StickerItem) {
                sticker = (StickerItem) items.get(size - 1);
                sticker.placeOn(res, origin);
            } else if(items.get(size - 1).getClass() == ArtSticker.class){
                ArtSticker s = (ArtSticker) items.get(size - 1);
                s.placeOn(res,origin);
            }

        }

    }

    /**
     * New items go last, so they draw above older ones in their pass and win hit tests.
     */
    public void addItem(Object o) {
        items.add(o);
    }

    @Override
    public void selectItem(Object o, StickerTapCallback info) {
        // Removing and re-adding moves the item to the end so it draws on top; only the first
        // equal entry is removed. A null item still refreshes the guides.
        touchInfo.set(info);

        if (o != null) {
            items.remove(o);
            items.add(o);
        }
        invalidate();
    }


    @Override
    public void reportItemState(Object o, TransformParams state) {
        // Every branch reads the same values; s is the mean of the two scales, so scales of 1.0
        // and 2.0 give 1.5. Any other type is cast to BlendItem and throws, and null throws a
        // NullPointerException at getCenterX.
        float x = 0, y = 0, fx = 0, fy = 0;
        boolean xFree = false, sFree = false, oFree = false;
        float s = 1, theta = 0;
        if (o instanceof FrameItem) {
            FrameItem item = (FrameItem) o;
            x = item.getCenterX();
            y = item.getCenterY();
            xFree = (flags & 2) == 0;
            s = (item.getScaleX() + item.getScaleY()) / 2;
            fx = item.getScaleX();
            fy = item.getScaleY();
            sFree = (flags & 2) != 0;
            oFree = (flags & 1) != 0;
            theta = item.getRotation();
        } else if (o instanceof StickerItem) {
            StickerItem item = (StickerItem) o;
            x = item.getCenterX();
            y = item.getCenterY();
            xFree = (flags & 2) == 0;
            s = (item.getScaleX() + item.getScaleY()) / 2;
            fx = item.getScaleX();
            fy = item.getScaleY();
            sFree = (flags & 2) != 0;
            oFree = (flags & 1) != 0;
            theta = item.getRotation();
        } else if (o instanceof ArtSticker) {
            ArtSticker item = (ArtSticker) o;
            x = item.getCenterX();
            y = item.getCenterY();
            xFree = (flags & 2) == 0;
            s = (item.getScaleX() + item.getScaleY()) / 2;
            fx = item.getScaleX();
            fy = item.getScaleY();
            sFree = (flags & 2) != 0;
            oFree = (flags & 1) != 0;
            theta = item.getRotation();
        } else {
            BlendItem item = (BlendItem) o;
            x = item.getCenterX();
            y = item.getCenterY();
            xFree = (flags & 2) == 0;
            s = (item.getScaleX() + item.getScaleY()) / 2;
            fx = item.getScaleX();
            fy = item.getScaleY();
            sFree = (flags & 2) != 0;
            oFree = (flags & 1) != 0;
            theta = item.getRotation();
        }
        state.set(x, y, xFree, s, sFree, fx, fy, oFree, theta);
    }

    public void loadBitmaps(boolean bottom) {
        // The flag is read later on the worker thread, so it must not change before the task runs.
        useBottom = bottom;
        loadTask = new LoadTask();
        loadTask.execute();
    }
    boolean useBottom=false;
    class LoadTask extends AsyncTask<Void, Void, Void> {
        private LoadingIndicator dialog;

        /**
         * The chosen field is replaced by the result; the top path uses textureSize, so
         * setTopBitmap has to run first.
         */
        protected Void loadInBackground(Void... b) {
            if(useBottom) {
                bottomBitmap = TextureUtils.transform(bottomBitmap);
            }else{
                topBitmap = TextureUtils.transformWithSize(topBitmap,  textureSize);
            }
            return null;
        }

        /**
         * Closes the indicator opened in onPreExecute and redraws with the new bitmap on the UI
         * thread.
         */
        protected void finishLoad(Void p1) {
            super.onPostExecute(p1);
            dialog.dismiss();
            invalidate();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishLoad(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The cast throws ClassCastException if the view was not created with an Activity.
            dialog = new LoadingIndicator((Activity) context);

        }
    }

    @Override
    public boolean transformItem(Object o, TransformParams state, StickerTapCallback info) {
        // Dispatch uses instanceof for ArtSticker here, and any unmatched object is cast to
        // FrameItem. The view redraws only when the item reports a change.
        touchInfo.set(info);

        boolean changed = false;
        if (o instanceof StickerItem)
            changed = ((StickerItem) o).setTransform(state);
        else if (o instanceof ArtSticker)
            changed = ((ArtSticker) o).setTransform(state);
        else if(o instanceof BlendItem)
            changed = ((BlendItem) o).setTransform(state);
        else
            changed = ((FrameItem) o).setTransform(state);
        if (changed)
            invalidate();
        return changed;
    }

    public void removeItem(Object o) {
        items.remove(o);
        invalidate();
    }

    @Override
    public void notifyTap(Object item, StickerTapCallback info) {
        // setOnTapListener must have been called before a tap arrives, or this throws a
        // NullPointerException.
        tapListener.onTap(item, info);
    }

    public Bitmap getBottomBitmap() {
        return bottomBitmap;
    }

    public Bitmap getFinalBitmap() {
        // Renders the whole view, including guides while a finger is down, at view size;
        // createBitmap throws if the view has not been laid out and is still 0 by 0.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        draw(new Canvas(b));
        return b;
    }

    public ArrayList<Object> getImages(){
        // Returns the live list, so changes made through it show only after the next invalidate.
        return items;
    }

    /**
     * Same object as getTopBitmap.
     */
    public Bitmap getTexture() {
        return topBitmap;
    }

    public Bitmap getTopBitmap() {
        return topBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bottomBitmap != null) {
            // Centred with integer division: a 1080 by 810 bitmap in a 1080 by 1920 view lands at
            // (0, 555).
            canvas.drawBitmap(bottomBitmap, (getWidth() - bottomBitmap.getWidth()) / 2, (getHeight() - bottomBitmap.getHeight()) / 2,  null);
            // The clip lasts for the rest of this draw, so items, the top bitmap and guides are
            // cut to the bottom bitmap's rectangle, for example (0, 555, 1080, 1365).
            canvas.clipRect( new Rect((getWidth()-bottomBitmap.getWidth())/2, (getHeight()-bottomBitmap.getHeight())/2, (getWidth()-bottomBitmap.getWidth())/2 + bottomBitmap.getWidth(), (getHeight()-bottomBitmap.getHeight())/2 +  bottomBitmap.getHeight()));
        }

        int n = items.size();

        // The first pass runs before the top bitmap so that bitmap fills in only around and under
        // what stickers draw here; FrameItems are drawn in both passes.
        for (int i = 0; i < n; i++)
            if (items.get(i) instanceof FrameItem)
                ((FrameItem) items.get(i)).draw(canvas);
            else if (items.get(i) instanceof StickerItem)
                ((StickerItem) items.get(i)).draw(canvas, true, false);

        if (topBitmap != null) {
            canvas.drawBitmap(topBitmap, (getWidth() - topBitmap.getWidth()) / 2, (getHeight() - topBitmap.getHeight()) / 2,  maskPaint);
        }

        for (int i = 0; i < n; i++)
            if (items.get(i) instanceof FrameItem)
                ((FrameItem) items.get(i)).draw(canvas);
            else if (items.get(i) instanceof StickerItem)
                ((StickerItem) items.get(i)).draw(canvas, false, true);

        // ArtStickers are drawn last, above both bitmaps and the other items.
        for (int i = 0; i < n; i++)
            if(items.get(i).getClass() == ArtSticker.class)
                ((ArtSticker)items.get(i)).draw(canvas);

        if (guidesVisible)
            drawGuides(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchController.onTouchEvent(event);
    }

    public void setBottomBitmap(Bitmap b) {
        if (bottomBitmap != null) {
            bottomBitmap.recycle();
            bottomBitmap = null;
        }
        // Needs a laid-out view for the fit size and does not invalidate, so callers must trigger
        // the redraw.
        bottomBitmap = BitmapScaler.scale(b, getWidth(), getHeight(), ScaleMode.FIT);
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        tapListener = onTapListener;
    }

    public void setTopBitmap(Bitmap b) {
        if (topBitmap != null) {
            topBitmap.recycle();
            topBitmap = null;
        }
        topBitmap = BitmapScaler.scale(b, getWidth(), getHeight(), ScaleMode.FIT);
        // A fitted 1080 by 810 bitmap gives 810 / 4 = 202, since integer division drops the
        // fraction.
        textureSize = Math.min(topBitmap.getWidth(), topBitmap.getHeight()) / 4;
    }

    /**
     * Receives the item under the tap, which may be null, and the tap's StickerTapCallback.
     */
    public interface OnTapListener {
        void onTap(Object item, StickerTapCallback i);
    }
}
