/*
 * Holds a thumbnail, a title and a subtitle, set once in the constructor and read through getters;
 * PaperItemAdapter shows the thumbnail and the title.
 */
package com.km.draw.paperartist;

import android.graphics.Bitmap;

public class PaperItem {
	private Bitmap thumbnail = null;
	private String title = null;
	private String subtitle = null;

	public PaperItem(Bitmap thumbnail, String title, String subtitle) {
		super();
		this.thumbnail = thumbnail;
		this.title = title;
		this.subtitle = subtitle;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

}
