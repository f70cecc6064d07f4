/*
 * Runs the Paper Artist feature end to end. A photo written to DCIM is handed back to the home
 * screen as the picker's answer, FrameSelector lists three papers, and the chosen paper leads to
 * PhotoScreen, which draws the photo as a sketch on that paper. The screens pass their pictures
 * and choices through static fields, PaperArtistScreen.bitmap, FrameSelector.selectedPaperResId
 * and PhotoScreen.finalBitmap, which the tests read directly instead of looking at pixels on
 * screen. Further tests cover the camera path, the image picker's listing and cancel, and how
 * MagicArtGenerator.decodeBitmap samples and turns a file.
 */
package com.km.draw.paperartist;

import static com.km.draw.paperartist.Fixtures.await;
import static com.km.draw.paperartist.Fixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.km.draw.paperartist.customgallery.ImagePickerActivity;
import com.km.paperartist.magic.util.MagicArtGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PaperArtTest {

	private PaperArtistScreen home;

	@Before
	public void start() {
		// Permission is granted before the home screen is built, so onGallery and the camera
		// button start their activities directly.
		Fixtures.grantStorage();
		home = Robolectric.buildActivity(PaperArtistScreen.class).setup().get();
	}

	/** Chooses the paper at position and waits for PhotoScreen's picture. */
	private PhotoScreen choosePaper(int position) throws Exception {
		// The picker's answer makes the home screen start FrameSelector. Its layout's first child
		// is the list of papers, and each row is a quarter of the screen height.
		FrameSelector selector = Fixtures.next(home, FrameSelector.class);
		ListView papers = (ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, papers.getCount());
		assertEquals(PaperArtistScreen.screenHeight / 4, papers.getChildAt(0).getHeight());
		papers.performItemClick(papers.getChildAt(position), position, position);
		PhotoScreen photo = Fixtures.next(selector, PhotoScreen.class);
		// The save button becomes visible only once PhotoScreen has built finalBitmap, so the wait
		// marks the end of its background work.
		await(() -> photo.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE);
		return photo;
	}

	private int paperColour(int resId) {
		// Pixel (5, 5) of the paper drawable is taken as the paper's flat colour.
		return BitmapFactory.decodeResource(home.getResources(), resId).getPixel(5, 5);
	}

	/** Down the middle column from the top, the first pixel off the paper: the band's outline. */
	private int outlineRow(Bitmap result, int paper) {
		// The scan goes down the middle column and stops at the first non-paper pixel. The photo's
		// diagonal band crosses the middle column at half the height, so its upper outline lies
		// above h/2. The assertion fails if the top half is all paper.
		int y = 0;
		while (y < result.getHeight() / 2 && result.getPixel(result.getWidth() / 2, y) == paper) {
			y++;
		}
		assertTrue(y < result.getHeight() / 2);
		return y;
	}

	@Test
	public void pickedPhotosStrokesLieOnTheChosenPaper() throws Exception {
		// The last photo is as large as its paper.
		int[][] cases = { { Color.WHITE, 0, 400, 300 }, { Color.rgb(230, 230, 230), 1, 400, 300 },
				{ Color.WHITE, 2, 200, 200 } };
		int[] papers = { R.drawable.paper_cream, R.drawable.paper_blue, R.drawable.paper_pink };
		for (int[] c : cases) {
			File file = Fixtures.photo("photo" + c[1] + ".png", c[2], c[3], c[0]);
			// onGallery starts the picker with request code 1, and Fixtures.answer returns the
			// photo's path as its "path" extra.
			home.onGallery(null);
			Fixtures.answer(home, 1, file.getPath());
			PhotoScreen photo = choosePaper(c[1]);
			assertEquals(papers[c[1]], FrameSelector.selectedPaperResId);
			Bitmap result = PhotoScreen.finalBitmap;
			assertEquals(PaperArtistScreen.bitmap.getWidth(), result.getWidth());
			// Flat areas, light or inside the dark band, show the paper; the band's outline is a
			// stroke in the sketch's grey.
			int paper = paperColour(papers[c[1]]), x = result.getWidth() / 2;
			// The top-right corner is far from the diagonal band, so it must show bare paper.
			assertEquals(paper, result.getPixel(result.getWidth() - 5, 5));
			// The centre lies inside the band, whose flat dark inside also shows the paper.
			assertEquals(paper, result.getPixel(x, result.getHeight() / 2));
			int stroke = result.getPixel(x, outlineRow(result, paper));
			assertTrue(Color.red(stroke) < 200);
			// Equal red, green and blue channels make the stroke a grey. Together with red below
			// 200, it is a visible dark grey.
			assertEquals(Color.rgb(Color.red(stroke), Color.red(stroke), Color.red(stroke)), stroke);
			photo.finish();
		}
	}

	@Test
	public void colourSwitchesPencilAndSaveWritesACreation() throws Exception {
		home.onGallery(null);
		Fixtures.answer(home, 1, Fixtures.photo("photo.png", 200, 150, Color.WHITE).getPath());
		PhotoScreen photo = choosePaper(2);
		Button colour = photo.findViewById(R.id.changeColor);
		// The button names the pencil it switches to: the sketch starts grey and the click asks
		// for the colour version.
		assertEquals("Color Pencil", colour.getText().toString());
		Bitmap before = PhotoScreen.finalBitmap;
		int x = before.getWidth() / 2, y = outlineRow(before, paperColour(R.drawable.paper_pink));
		int grey = before.getPixel(x, y);
		colour.performClick();
		// The screen goes on drawing the earlier picture until the new one takes its place.
		for (int i = 0; i < 500 && PhotoScreen.finalBitmap == before; i++) {
			Thread.sleep(10);
		}
		View screen = photo.getWindow().getDecorView();
		// Drawing the window once lets the screen take up the new picture, before the wait for the
		// button to come back.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		await(() -> colour.getVisibility() == View.VISIBLE);
		assertEquals("Black Pencil", colour.getText().toString());
		assertNotSame(before, PhotoScreen.finalBitmap);
		// The old sketch is recycled once the new one replaces it.
		assertTrue(before.isRecycled());
		// The other pencil draws the same stroke in the photo's colour.
		assertEquals(PaperArtistScreen.bitmap.getPixel(x, y), PhotoScreen.finalBitmap.getPixel(x, y));
		assertNotEquals(grey, PhotoScreen.finalBitmap.getPixel(x, y));

		photo.findViewById(R.id.btnSave).performClick();
		File saved = Fixtures.awaitCreations(1)[0];
		// The saved file is finalBitmap at full width, and CreationsGallery then lists it first.
		assertEquals(PhotoScreen.finalBitmap.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
		CreationsGallery gallery = Robolectric.buildActivity(CreationsGallery.class).setup().get();
		assertEquals(saved, ((GridView) gallery.findViewById(R.id.grid)).getAdapter().getItem(0));
	}

	@Test
	public void cameraImageGoesToThePaperChooserThenTheEditor() throws Exception {
		// A camera app told where to write its photo answers with no intent, or with an empty one.
		for (Intent answer : new Intent[] { null, new Intent() }) {
			withText(home.findViewById(R.id.LinearLayout1), home.getString(R.string.camera)).performClick();
			// The camera button asks for ACTION_IMAGE_CAPTURE and names an output file in
			// EXTRA_OUTPUT. The screen then reads the picture from that file, not from the
			// returned intent.
			Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera app writes its picture where it was told to.
			Bitmap shot = BitmapFactory.decodeFile(Fixtures.photo("shot.png", 600, 400, Color.WHITE).getPath());
			try (OutputStream out = new FileOutputStream(output.getPath())) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(home).receiveResult(capture, Activity.RESULT_OK, answer);
			choosePaper(0).finish();
			// The 600-pixel-wide shot is loaded at half width, 300.
			assertEquals(600 / 2, PaperArtistScreen.bitmap.getWidth());
		}
	}

	@Test
	public void pickerListsDeviceImagesAndReturnsThePickedPath() throws Exception {
		// One image is moved into a subfolder of Pictures and another stays in DCIM, so the
		// picker's count of 2 shows that it searches subfolders and both public directories.
		File dcim = Fixtures.photo("a.png", 50, 50, Color.WHITE);
		File sub = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "trip");
		sub.mkdirs();
		File pictures = new File(sub, "b.png");
		assertTrue(dcim.renameTo(pictures));
		Fixtures.photo("c.png", 50, 50, Color.WHITE);
		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
		GridView grid = picker.findViewById(R.id.grid);
		assertEquals(2, grid.getCount());
		// The order of the two images is not fixed, so the test finds the position of the moved
		// image before clicking it.
		int at = grid.getAdapter().getItem(0).equals(pictures) ? 0 : 1;
		grid.performItemClick(null, at, at);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// A picked image is returned with RESULT_OK and its path in the "path" extra, which is the
		// form Fixtures.answer imitates.
		assertEquals(pictures.getPath(), shadowOf(picker).getResultIntent().getStringExtra("path"));

		home.onGallery(null);
		Bitmap kept = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Setting a known bitmap first lets the test show that a cancelled pick leaves the current
		// picture alone.
		PaperArtistScreen.bitmap = kept;
		ImagePickerActivity cancelled = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
		cancelled.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// The home screen receives RESULT_CANCELED with no data and starts nothing further.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(kept, PaperArtistScreen.bitmap);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void decodingSamplesByPowersOfTwoAndTurnsByExif() throws Exception {
		// A 400 by 200 JPEG is saved with an EXIF tag that says it must be turned 90 degrees.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "turned.jpg");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Asking for at least 50 by 50 with turning on gives 50 by 100. The largest power-of-two
		// sample that keeps both sides at 50 or more is 4, since 400 / 4 = 100 and 200 / 4 = 50,
		// while 8 would leave 25. Turning 100 by 50 then gives 50 by 100.
		Bitmap upright = MagicArtGenerator.decodeBitmap(home, 50, 50, true, null, file.getPath());
		assertEquals(50, upright.getWidth());
		assertEquals(100, upright.getHeight());
		// For 60 by 60 the sample is 2, giving 200 by 100, because 4 would leave 50, which is
		// below 60. With turning off the width stays 200, where the turned picture would be 100
		// wide.
		Bitmap stored = MagicArtGenerator.decodeBitmap(home, 60, 60, false, null, file.getPath());
		assertEquals(200, stored.getWidth());
	}
}
