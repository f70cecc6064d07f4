/*
 * Maps a frame drawable to its window polygons, each an array of {x, y} points in order around the
 * outline; an unknown frame gets an empty array, that is, no windows.
 */
package com.km.draw.paperartist.negativepip;

import com.km.draw.paperartist.R;

/**
 * The windows of each picture-in-picture frame: one polygon each, in the frame bitmap's pixels.
 */
public class FrameShapeData {

	/**
	 * Corners clockwise from the top-left in screen coordinates: rect(20, 20, 140, 190) gives
	 * (20,20), (140,20), (140,190), (20,190).
	 */
	private static float[][] rect(float left, float top, float right, float bottom) {
		return new float[][] { { left, top }, { right, top }, { right, bottom }, { left, bottom } };
	}

	/** The window outlines of frameResId, as many as PIPNegativeActivity gives it slots. */
	public static float[][][] getFrameOutlines(int frameResId) {
		switch (frameResId) {
		case R.drawable.frame_001:
			return new float[][][] { rect(20, 20, 140, 190), rect(160, 20, 280, 190),
					rect(20, 210, 140, 380), rect(160, 210, 280, 380) };
		case R.drawable.frame_002:
			return new float[][][] { rect(20, 20, 280, 120), rect(20, 140, 280, 250), rect(20, 270, 280, 380) };
		case R.drawable.frame_003:
			return new float[][][] { rect(15, 20, 75, 380), rect(85, 20, 145, 380), rect(155, 20, 215, 380),
					rect(225, 20, 285, 380) };
		// Four quadrilaterals with slanted inner edges: the top-left window's right side runs from
		// x=150 at the top to x=130 at the bottom.
		case R.drawable.frame_004:
			return new float[][][] { { { 20, 20 }, { 150, 20 }, { 130, 190 }, { 20, 190 } },
					{ { 170, 20 }, { 280, 20 }, { 280, 190 }, { 150, 190 } },
					{ { 20, 210 }, { 130, 210 }, { 150, 380 }, { 20, 380 } },
					{ { 150, 210 }, { 280, 210 }, { 280, 380 }, { 170, 380 } } };
		// Six windows, two columns by three rows, separated by 15-pixel gaps vertically.
		case R.drawable.frame_005:
			return new float[][][] { rect(20, 20, 140, 130), rect(160, 20, 280, 130), rect(20, 145, 140, 255),
					rect(160, 145, 280, 255), rect(20, 270, 140, 380), rect(160, 270, 280, 380) };
		default:
			return new float[0][][];
		}
	}
}
