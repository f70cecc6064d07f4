/*
 * Wraps a PopupWindow so that a touch outside it closes it. The constructor installs the
 * outside-touch interceptor and looks up the window manager. Callers then pass a view to
 * setContentView and call show, which throws if no view was set. show runs the onPrepare hook
 * first and only then sets the background, wrap-content size, focus and outside touches. A
 * subclass can therefore assign background inside onPrepare, because the field is read right after
 * the hook returns.
 */
package com.km.draw.paperartist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base wrapper around a PopupWindow that dismisses on outside touches.
 */
public class BasePopup {

	protected PopupWindow popupWindow;
	protected View contentView;
	protected WindowManager windowManager;

	protected Context context;
	protected Drawable background = null;

	public BasePopup(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives because show turns on outside touches. The event is
				// consumed after dismissing, while any other touch returns false and goes on to
				// the popup.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	protected void onPrepare() {
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}

	protected void show() {
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}

		onPrepare();
		// A null background is replaced by an empty BitmapDrawable rather than left unset.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	protected void onDismiss() {
	}

}
