/*
 * Tests the negative picture-in-picture editor. Setup goes through the home screen's
 * onNegativePIP, answers the picker with a yellow 400 by 300 photo, and builds PIPNegativeActivity
 * from the intent the home screen starts. The view with id sticker shows a frame bitmap whose
 * windows each hold a StickerItem of the photo. onScreen maps a point of the frame bitmap to view
 * pixels, so window outlines from FrameShapeData can be checked against the drawn pixels and
 * against hit tests. The tests cover the first frame's look, switching frames, rebuilding after
 * recreate, finger gestures and saving.
 */
package com.km.draw.paperartist.negativepip;

import static com.km.draw.paperartist.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.km.draw.paperartist.Fixtures;
import com.km.draw.paperartist.PaperArtistScreen;
import com.km.draw.paperartist.R;
import com.km.draw.paperartist.negativesplits.data.FrameResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PipEditorTest {

	/**
	 * BAND is the same colour Fixtures.photo uses for the photo's diagonal band.
	 */
	private static final int BAND = Color.rgb(20, 40, 90);

	private ActivityController<PIPNegativeActivity> controller;
	private PIPNegativeActivity editor;
	private PIPNegativeView view;

	@Before
	public void open() throws Exception {
		Fixtures.grantStorage();
		PaperArtistScreen home = Robolectric.buildActivity(PaperArtistScreen.class).setup().get();
		home.onNegativePIP(null);
		Fixtures.answer(home, 1, Fixtures.photo("pip.png", 400, 300, Color.rgb(240, 200, 60)).getPath());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(PIPNegativeActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is driven step by step so the top padding can be set after create and
		// before the first layout.
		controller = Robolectric.buildActivity(PIPNegativeActivity.class, intent).create();
		// As on a phone, the status bar takes the top of the screen, so the editor is shorter than it.
		controller.get().findViewById(android.R.id.content).setPadding(0, 48, 0, 0);
		editor = controller.start().postCreate(null).resume().visible().get();
		view = editor.findViewById(R.id.sticker);
		awaitWindows(4);
	}

	private void awaitWindows(int count) throws InterruptedException {
		// Done when the view holds count photos and the latest dialog, shown while the editor
		// works, is no longer showing.
		await(() -> view.getImages().size() == count && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Where the frame bitmap's point (x, y) lies on the screen. */
	private float[] onScreen(float x, float y) {
		// Takes the frame to be centred across the view with equal side margins. For example, a
		// view 480 wide with a left margin of 40 and an 800-wide frame gives a scale of 0.5, so
		// frame point (80, 105) lands at (80, 52.5 + top).
		float scale = (view.getWidth() - 2 * view.imageBounds.left) / view.getBitmap().getWidth();
		return new float[] { x * scale + view.imageBounds.left, y * scale + view.imageBounds.top };
	}

	private Bitmap capture() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void opensWithTheBackgroundAndAPhotoInEachWindowOfTheFirstFrame() {
		Bitmap picture = capture();
		// Behind the frame lies the photo's sketch, white where the photo is flat.
		assertEquals(Color.WHITE, picture.getPixel(2, 2));
		for (float[][] window : FrameShapeData.getFrameOutlines(R.drawable.frame_001)) {
			// Each window holds the whole photo, centred: its centre lies on the photo's dark band.
			float[] centre = onScreen((window[0][0] + window[2][0]) / 2, (window[0][1] + window[2][1]) / 2);
			assertEquals(BAND, picture.getPixel((int) centre[0], (int) centre[1]));
		}
	}

	@Test
	public void eachThumbnailSwitchesToItsFrame() throws Exception {
		ViewGroup thumbnails = editor.findViewById(R.id.texture_layout);
		assertEquals(5, thumbnails.getChildCount());
		// These are the window counts of the five frames. The loop runs from the last frame to the
		// first, so each click goes to a different frame and the test ends on the one it started
		// with.
		int[] windows = { 4, 3, 4, 4, 6 };
		for (int i = windows.length - 1; i >= 0; i--) {
			Bitmap frame = view.getBitmap();
			thumbnails.getChildAt(i).performClick();
			// The frame and its windows change on the view's own thread, between its draws.
			Thread.sleep(100);
			// The view keeps the same frame Bitmap object across the switch and does not recycle
			// it.
			assertSame(frame, view.getBitmap());
			assertFalse(frame.isRecycled());
			awaitWindows(windows[i]);
			float[][][] outlines = FrameShapeData.getFrameOutlines(FrameResources.frameResIds[i]);
			for (int k = 0; k < windows[i]; k++) {
				// Each photo is hit inside its own window only.
				float[] inside = onScreen(outlines[k][0][0] + 8, outlines[k][0][1] + 8);
				float[] outside = onScreen(outlines[k][0][0] - 8, outlines[k][0][1] - 8);
				StickerItem item = (StickerItem) view.getImages().get(k);
				assertTrue(item.contains(inside[0], inside[1]));
				assertFalse(item.contains(outside[0], outside[1]));
			}
		}
	}

	@Test
	public void turningThePhoneBuildsTheEditorAgainFromThePhoto() throws Exception {
		controller.recreate();
		editor = controller.get();
		view = editor.findViewById(R.id.sticker);
		awaitWindows(4);
		opensWithTheBackgroundAndAPhotoInEachWindowOfTheFirstFrame();
	}

	@Test
	public void fingersMoveScaleAndTurnThePhotoInItsWindow() {
		float[] centre = onScreen(80, 105);
		Fixtures.drag(view, centre[0], centre[1], centre[0] + 15, centre[1] + 10);
		// The moved photo is read as the last image after the first drag, which is where the test
		// expects the touched photo to be.
		StickerItem moved = (StickerItem) view.getImages().get(view.getImages().size() - 1);
		float x = moved.getCenterX(), scale = moved.getScaleX();
		Fixtures.drag(view, centre[0], centre[1], centre[0] + 25, centre[1] + 10);
		// A second drag of 25 pixels across moves the photo's centre by the same 25, within half a
		// pixel.
		assertEquals(x + 25, moved.getCenterX(), 0.5f);
		Fixtures.pinch(view, new float[] { centre[0] - 20, centre[1], centre[0] + 20, centre[1] },
				new float[] { centre[0] - 40, centre[1] - 40, centre[0] + 40, centre[1] + 40 });
		// The fingers start 40 pixels apart on a level line and end 80 by 80 apart, a distance of
		// 80 times the square root of 2, about 113. That scales the photo by 2 times the square
		// root of 2 and turns it by atan(80 / 80), which is pi / 4.
		assertEquals(scale * Math.sqrt(2) * 2, moved.getScaleX(), 0.01f);
		assertEquals(Math.PI / 4, moved.getRotation(), 0.01f);
		// A tap on the photo is taken without a word.
		Fixtures.drag(view, centre[0], centre[1]);
	}

	@Test
	public void saveWritesTheComposedPictureAndBackLeaves() throws Exception {
		editor.findViewById(R.id.image_view_save).performClick();
		File saved = Fixtures.awaitCreations(1)[0];
		// The saved picture is as wide as the editor view.
		assertEquals(view.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
		editor.onBackPressed();
		// Back finishes the editor.
		assertTrue(editor.isFinishing());
	}
}
