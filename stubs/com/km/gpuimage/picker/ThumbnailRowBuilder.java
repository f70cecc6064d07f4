package com.km.gpuimage.picker;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's thumbnail picker: one thumbnail view per entry in the row, and a tap
 * reports the matching resource id.
 */
public class ThumbnailRowBuilder {

	public static void populateThumbnails(Activity activity, LinearLayout row,
			final SelectionListener listener, int[] thumbResIds, final int[] resIds) {
		int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < thumbResIds.length; i++) {
			final int resId = resIds[i];
			ImageView thumb = new ImageView(activity);
			thumb.setImageResource(thumbResIds[i]);
			thumb.setPadding(4, 4, 4, 4);
			thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSelected(resId);
				}
			});
			row.addView(thumb, new LinearLayout.LayoutParams(size, size));
		}
	}
}
