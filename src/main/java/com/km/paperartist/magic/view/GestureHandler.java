package com.km.paperartist.magic.view;

import android.view.MotionEvent;

import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;

/**
 * The multi-touch handler of the views that hold items: one finger drags the item under it, two
 * fingers scale and rotate it, and a touch that lifts without moving reports a tap on the item,
 * or on null where there is none.
 */
public class GestureHandler {

    /** A finger that moves less than this many pixels before lifting makes a tap. */
    private static final float TAP_SLOP = 10;

    private final SelectionListener listener;
    private final StickerTapCallback touch = new StickerTapCallback();
    private final TransformParams start = new TransformParams();
    private final TransformParams current = new TransformParams();
    private Object item;
    private float startX, startY, startSpan, startAngle, downX, downY;
    private boolean moved;

    public GestureHandler(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting pointer leaves the gesture at once, so the rest carry on from where they are.
        touch.read(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1,
                action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                item = listener.findItemAt(touch);
                moved = false;
                downX = touch.getX();
                downY = touch.getY();
                anchor();
                listener.selectItem(item, touch);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                moved = true;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(touch.getX() - downX, touch.getY() - downY) > TAP_SLOP;
                if (item != null && moved) {
                    float ratio = touch.count > 1 && startSpan > 0 ? touch.span() / startSpan : 1;
                    float turn = touch.count > 1 ? touch.angle() - startAngle : 0;
                    current.set(start.x + touch.centerX() - startX, start.y + touch.centerY() - startY,
                            start.hasScale, start.scale * ratio, start.hasScaleXY, start.scaleX * ratio,
                            start.scaleY * ratio, start.hasRotation, start.rotation + turn);
                    listener.transformItem(item, current, touch);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    listener.notifyTap(item, touch);
                }
                listener.selectItem(null, touch);
                item = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.selectItem(null, touch);
                item = null;
                break;
        }
        return true;
    }

    /** Takes the item's state and the fingers' positions as the start of the next movement. */
    private void anchor() {
        if (item != null) {
            listener.reportItemState(item, start);
        }
        startX = touch.centerX();
        startY = touch.centerY();
        startSpan = touch.span();
        startAngle = touch.angle();
    }

    public interface SelectionListener {
        Object findItemAt(StickerTapCallback touch);

        void reportItemState(Object item, TransformParams state);

        boolean transformItem(Object item, TransformParams state, StickerTapCallback touch);

        void selectItem(Object item, StickerTapCallback touch);

        void notifyTap(Object item, StickerTapCallback touch);
    }

    /** Where the fingers of a gesture are, at most two of them, and whether one is down. */
    public static class StickerTapCallback {
        private final float[] xs = new float[2];
        private final float[] ys = new float[2];
        private final float[] pressures = new float[2];
        private int count;
        private boolean down;

        void read(MotionEvent event, int skipIndex, boolean down) {
            this.down = down;
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i != skipIndex) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                    pressures[count++] = event.getPressure(i);
                }
            }
        }

        public void set(StickerTapCallback other) {
            System.arraycopy(other.xs, 0, xs, 0, 2);
            System.arraycopy(other.ys, 0, ys, 0, 2);
            System.arraycopy(other.pressures, 0, pressures, 0, 2);
            count = other.count;
            down = other.down;
        }

        float centerX() {
            return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        float centerY() {
            return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float span() {
            return count > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
        }

        /** The angle of the line from the first finger to the second, in radians. */
        float angle() {
            return count > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return count;
        }

        public boolean isDown() {
            return down;
        }
    }
}
