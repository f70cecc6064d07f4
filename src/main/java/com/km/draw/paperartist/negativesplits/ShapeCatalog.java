package com.km.draw.paperartist.negativesplits;

import com.km.draw.paperartist.R;

/**
 * The cut-out shapes of the split editor.
 */
public class ShapeCatalog {

	public static class Icons {
		/** The shape icons in the order the picker shows them. */
		public static final int[] ICON_RES = { R.drawable.ic_wave, R.drawable.ic_circular,
				R.drawable.ic_line, R.drawable.ic_creative, R.drawable.ic_diamond,
				R.drawable.ic_flower, R.drawable.ic_star };
	}
}
