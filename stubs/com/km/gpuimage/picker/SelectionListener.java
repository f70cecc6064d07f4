package com.km.gpuimage.picker;

/**
 * Stand-in for the maker's thumbnail picker callback: told the resource id of the thumbnail the
 * user taps.
 */
public interface SelectionListener {

	void onSelected(int resId);
}
