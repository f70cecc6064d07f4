package com.km.gallerywithstickerlibrary.gallery;

/**
 * Stand-in for the maker's gallery library: the extras its gallery reads.
 */
public class GalleryConstants {

	public static final String PREF_TILE_TEXT = "tile_text";
	public static final String PREF_SHOW_SD_CARD = "show_sd_card";
	public static final String PREF_SHOW_FACEBOOK = "show_facebook";
	public static final String PREF_TAB_SELECTED_COLOR = "tab_selected_color";
	public static final String PREF_SHOW_CLIP_ART = "show_clip_art";
}
