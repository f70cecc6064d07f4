/*
 * Builds PaperArtistScreen from a launcher intent, with ACTION_MAIN and CATEGORY_LAUNCHER, draws
 * its whole window into a bitmap of the window's size, and writes that bitmap as a PNG. The output
 * goes to target/screens/home.png, relative to the working directory, and the absolute path is
 * printed afterwards. Nothing is asserted: the run passes unless starting the screen, drawing it
 * or writing the file throws.
 */
package com.km.draw.paperartist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android's launcher does and writes its window to target/screens/home.png.
 * Kept out of the default test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(PaperArtistScreen.class, launch).setup().get();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screens/home.png");
		// mkdirs creates target/screens on the first run, before the file is opened.
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Home screen: " + out.getAbsolutePath());
	}
}
