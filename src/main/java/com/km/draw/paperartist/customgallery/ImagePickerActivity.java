/*
 * Gathers image files recursively from the folders getFolders returns, sorts them by last-modified
 * time and shows them in a grid; onItemClick hands the tapped file back. Subclasses change the
 * folders and the empty-list text by overriding getFolders and getEmptyText, both called from
 * onCreate.
 */
package com.km.draw.paperartist.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.draw.paperartist.R;
import com.km.paperartist.magic.util.MagicArtGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's picker: the image files in the DCIM and Pictures folders, newest first, as
 * thumbnails. A tap returns RESULT_OK with extra "path", the file's path; back returns
 * RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Filled only in onCreate; the adapter is built on this same list, so a grid position indexes
	 * it directly.
	 */
	protected final List<File> images = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		for (File folder : getFolders()) {
			collectImages(folder);
		}
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are reversed: a file modified at 2000 ms sorts before one at 1000
				// ms.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		// 96 dp in pixels: at density 2.0 each thumbnail is 192 px square, and the photo is
		// decoded at that size.
		final int size = (int) (96 * getResources().getDisplayMetrics().density);
		GridView grid = findViewById(R.id.grid);
		grid.setAdapter(new ArrayAdapter<File>(this, 0, images) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled views are reused, but every call decodes the file again.
				ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				thumb.setLayoutParams(new GridView.LayoutParams(size, size));
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setImageBitmap(MagicArtGenerator.decodeBitmap(getContext(), size, size, true, null,
						getItem(position).getPath()));
				return thumb;
			}
		});
		grid.setOnItemClickListener(this);
		if (images.isEmpty()) {
			((TextView) findViewById(R.id.empty)).setText(getEmptyText());
		}
	}

	protected File[] getFolders() {
		return new File[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) };
	}

	protected int getEmptyText() {
		return R.string.no_images;
	}

	private void collectImages(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null for a missing or unreadable folder, which ends that branch
		// without an error.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Lower-casing makes the extension test case-insensitive, so IMG.JPG counts.
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				collectImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(file);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("path", images.get(position).getPath()));
		finish();
	}
}
