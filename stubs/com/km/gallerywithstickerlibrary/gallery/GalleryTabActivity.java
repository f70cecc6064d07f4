package com.km.gallerywithstickerlibrary.gallery;

import android.os.Bundle;

import com.km.draw.paperartist.customgallery.ImagePickerActivity;

/**
 * Stand-in for the maker's gallery: the app's own picker under the title it is given. A pick
 * returns RESULT_OK with extra "path".
 */
public class GalleryTabActivity extends ImagePickerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(GalleryConstants.PREF_TILE_TEXT));
	}
}
