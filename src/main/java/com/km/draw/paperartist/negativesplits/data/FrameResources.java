package com.km.draw.paperartist.negativesplits.data;

import com.km.draw.paperartist.R;

/**
 * The picture-in-picture frames, in the order their thumbnails are shown.
 */
public class FrameResources {

	public static final int[] thumbResIds = { R.drawable.thumb_001, R.drawable.thumb_002,
			R.drawable.thumb_003, R.drawable.thumb_004, R.drawable.thumb_005 };

	public static final int[] frameResIds = { R.drawable.frame_001, R.drawable.frame_002,
			R.drawable.frame_003, R.drawable.frame_004, R.drawable.frame_005 };
}
