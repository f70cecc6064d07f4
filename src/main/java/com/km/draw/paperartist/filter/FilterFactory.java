package com.km.draw.paperartist.filter;

import android.content.Context;

import com.km.gpuimage.GPUImageFilter;
import com.km.gpuimage.GPUImageSketchFilter;

import java.util.Arrays;
import java.util.List;

/**
 * The filters the editors apply to the picked photo.
 */
public class FilterFactory {

	public enum FilterType {
		SKETCH
	}

	/** The index in filters of the filter the editors open with. */
	public static int currentFilter = 0;

	private static FilterFactory instance;

	public final List<FilterType> filters = Arrays.asList(FilterType.values());

	public static FilterFactory getInstance() {
		if (instance == null) {
			instance = new FilterFactory();
		}
		return instance;
	}

	/** The filter of a type; the pencil sketch is the only one. */
	public static GPUImageFilter createFilter(Context context, FilterType type) {
		return new GPUImageSketchFilter();
	}
}
