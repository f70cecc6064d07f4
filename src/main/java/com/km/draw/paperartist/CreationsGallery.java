package com.km.draw.paperartist;

import android.view.View;
import android.widget.AdapterView;

import com.km.draw.paperartist.customgallery.ImagePickerActivity;
import com.km.draw.paperartist.negativesplits.utils.SaveCollageTask;

import java.io.File;

/**
 * The pictures the editors saved, newest first, shown as the picker shows photos.
 */
public class CreationsGallery extends ImagePickerActivity {

	@Override
	protected File[] getFolders() {
		return new File[] { SaveCollageTask.getCreationsFolder() };
	}

	@Override
	protected int getEmptyText() {
		return R.string.no_creations;
	}

	/** The gallery only shows the creations: a tap picks nothing. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
