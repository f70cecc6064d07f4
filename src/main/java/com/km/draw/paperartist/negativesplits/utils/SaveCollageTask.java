package com.km.draw.paperartist.negativesplits.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a finished picture as a PNG into the creations folder, off the main thread, then tells
 * the user where it went, or that it could not be saved.
 */
public class SaveCollageTask extends AsyncTask<Void, Void, File> {

	private final Activity activity;
	private final Bitmap bitmap;

	public SaveCollageTask(Activity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	/** The folder the editors save into, and CreationsGallery lists. */
	public static File getCreationsFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"PaperArtist");
	}

	@Override
	protected File doInBackground(Void... voids) {
		File folder = getCreationsFolder();
		File file = new File(folder, "PaperArtist_" + System.currentTimeMillis() + ".png");
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		Toast.makeText(activity, file != null ? "Saved to " + file.getPath()
				: "Unable to save Collage. Please Check Disk Space.", Toast.LENGTH_LONG).show();
	}
}
