package com.km.draw.paperartist.negativesplits;

import android.view.MotionEvent;

/**
 * A two-finger pinch detector. Its scale factor is the fingers' current span over their span when
 * the pinch began.
 */
public class ScaleDetector {

	public interface ScaleListener {
		void onScale(ScaleDetector scaleDetector);
	}

	private final ScaleListener listener;
	private float startSpan;
	private float scaleFactor = 1;

	public ScaleDetector(ScaleListener listener) {
		this.listener = listener;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return false;
		}
		float span = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			startSpan = span;
			scaleFactor = 1;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startSpan > 0) {
			scaleFactor = span / startSpan;
			listener.onScale(this);
		}
		return true;
	}
}
