/*
 * Robolectric tests for the magic-art screens and their views. One test drives the whole flow: the
 * home screen's magical art button, the frame picker, and save. The others lay each view out at
 * 320 x 400 in a plain activity, give it solid-colour bitmaps, and read the pixels and item bounds
 * of what it draws. Colour checks OR both sides with 0x0F0F0F, so differences in the low four bits
 * of each channel are ignored.
 */
package com.km.paperartist.magic;

import static com.km.draw.paperartist.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.km.draw.paperartist.Fixtures;
import com.km.draw.paperartist.PaperArtistScreen;
import com.km.draw.paperartist.R;
import com.km.paperartist.draw.magic.ui.FrameSelector_MagicArt;
import com.km.paperartist.magic.textart.ArtSticker;
import com.km.paperartist.magic.textart.BitmapSticker.TransformParams;
import com.km.paperartist.magic.view.ArtItem;
import com.km.paperartist.magic.view.BlendView;
import com.km.paperartist.magic.view.FrameItem;
import com.km.paperartist.magic.view.OverlayView;
import com.km.paperartist.magic.view.StickerItem;
import com.km.paperartist.magic.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MagicArtTest {

	/**
	 * JUnit makes a new test instance for each test, so each test hosts its views in a fresh
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static Bitmap solid(int width, int height, int colour) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	/** The view laid out at 320 x 400, as its screen would lay it out. */
	private <T extends View> T laidOut(T view) {
		activity.setContentView(view);
		// The view is laid out directly, so it has its size without waiting for a layout pass.
		view.layout(0, 0, 320, 400);
		return view;
	}

	@Test
	public void magicalArtLaysThePhotoOverTheChosenFrame() throws Exception {
		Fixtures.grantStorage();
		PaperArtistScreen home = Robolectric.buildActivity(PaperArtistScreen.class).setup().get();
		// Each case is a photo colour and a frame index from 0 to 2: near-white with the first
		// frame, green with the third.
		int[][] cases = { { Color.rgb(250, 250, 250), 0 }, { Color.rgb(90, 200, 90), 2 } };
		int[] saved = new int[cases.length];
		for (int i = 0; i < cases.length; i++) {
			home.onMagicalArt(null);
			Fixtures.answer(home, 2, Fixtures.photo("magic" + i + ".png", 400, 300, cases[i][0]).getPath());
			FrameSelector_MagicArt art = Fixtures.next(home, FrameSelector_MagicArt.class);
			StickerView view = art.findViewById(R.id.stickerView);
			// Waits until the bottom bitmap is set and the latest dialog has closed.
			await(() -> view.getBottomBitmap() != null && !ShadowDialog.getLatestDialog().isShowing());
			ViewGroup frames = art.findViewById(R.id.frames);
			// The last three children are taken as the three frames in order, so childCount - 3 +
			// index picks the frame.
			frames.getChildAt(frames.getChildCount() - 3 + cases[i][1]).performClick();
			art.onSave(null);
			// The first file returned is only checked for being non-empty.
			File picture = Fixtures.awaitCreations(i + 1)[0];
			Bitmap made = view.getFinalBitmap();
			// The frame's corner pixel serves as its colour.
			int frame = BitmapFactory.decodeResource(art.getResources(),
					new int[] { R.drawable.magic_frame_1, R.drawable.magic_frame_2, R.drawable.magic_frame_3 }[cases[i][1]])
					.getPixel(0, 0);
			// The photo's faded edge lets the frame through; its middle is the photo.
			Bitmap bottom = view.getBottomBitmap();
			// The bottom bitmap is taken as centred in height: a 400-high picture with a 300-high
			// bottom gives top 50.
			int top = (made.getHeight() - bottom.getHeight()) / 2;
			// ORing with 0xFF000000 makes the picture pixel opaque before it is compared with the
			// frame pixel.
			assertEquals(frame, made.getPixel(0, top + bottom.getHeight() / 4) | 0xFF000000);
			assertEquals(cases[i][0] | 0x0F0F0F, made.getPixel(bottom.getWidth() * 3 / 4, top + 60) | 0x0F0F0F);
			// Two pixels are hashed so the two cases can be compared after the loop.
			saved[i] = Arrays.hashCode(new int[] { made.getPixel(0, top + 40), made.getPixel(160, top + 120) });
			assertTrue(picture.length() > 0);
			art.finish();
		}
		assertNotEquals(saved[0], saved[1]);
	}

	@Test
	public void stickerViewLayersTheBitmapsAndMovesItsStickers() throws Exception {
		StickerView view = laidOut(new StickerView(activity));
		view.setBottomBitmap(solid(320, 200, Color.BLUE));
		view.setTopBitmap(solid(320, 200, Color.YELLOW));
		// Loading shows a dialog, so pixels are read only after it closes.
		view.loadBitmaps(true);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Bitmap picture = view.getFinalBitmap();
		// At x 0 the yellow top bitmap shows, and at x 160 the blue bottom bitmap shows through.
		assertEquals(Color.YELLOW | 0x0F0F0F, picture.getPixel(0, 200) | 0x0F0F0F);
		assertEquals(Color.BLUE | 0x0F0F0F, picture.getPixel(160, 200) | 0x0F0F0F);

		ArtSticker sticker = new ArtSticker(solid(60, 40, Color.RED), activity.getResources());
		view.addItem(sticker);
		// The 60 x 40 sticker is placed with its top-left at (100, 150), giving the bounds (100,
		// 150, 160, 190).
		view.placeItem(activity, true, new int[] { 100, 150 });
		assertEquals(new Rect(100, 150, 160, 190), sticker.getBounds());
		assertEquals(Color.RED | 0x0F0F0F, view.getFinalBitmap().getPixel(130, 170) | 0x0F0F0F);
		// The drag is 40 right and 20 down, so left goes from 100 to 140 and top from 150 to 170.
		Fixtures.drag(view, 130, 170, 150, 180, 170, 190);
		assertEquals(new Rect(140, 170, 200, 210), sticker.getBounds());
		view.removeItem(sticker);
		assertTrue(view.getImages().isEmpty());
		// Once the sticker is removed, the spot shows the blue bottom again.
		assertEquals(Color.BLUE | 0x0F0F0F, view.getFinalBitmap().getPixel(170, 190) | 0x0F0F0F);

		// Without last, the last sticker is placed, even behind a frame.
		view.addItem(new FrameItem(solid(40, 40, Color.GREEN), activity.getResources()));
		StickerItem last = new StickerItem(solid(60, 40, Color.RED), activity.getResources());
		view.addItem(last);
		view.placeItem(activity, false, new int[] { 20, 30 });
		// Placed at (20, 30), the 60 x 40 sticker spans to (80, 70).
		assertEquals(new Rect(20, 30, 80, 70), last.getBounds());
	}

	@Test
	public void blendViewBlendsTheActiveArtOverTheOtherAndMovesOnlyIt() {
		BlendView view = laidOut(new BlendView(activity));
		ArtItem bottom = new ArtItem(solid(100, 100, Color.BLUE), activity.getResources());
		ArtItem top = new ArtItem(solid(100, 100, Color.RED), activity.getResources());
		for (ArtItem item : new ArtItem[] { bottom, top }) {
			// Both 100 x 100 arts sit at (110, 150), with bounds (110, 150, 210, 250).
			item.placeOn(activity.getResources(), new int[] { 110, 150 });
			view.getImages().add(item);
		}
		// Half alpha on the top art lets both red and blue pass 100 at the shared point (160,
		// 200).
		view.setAlphaOnTopImage(128);
		assertFalse(bottom.isActive());
		assertTrue(top.isActive());
		int blended = view.getFinalBitmap().getPixel(160, 200);
		assertTrue(Color.red(blended) > 100 && Color.blue(blended) > 100);

		Fixtures.drag(view, 160, 200, 180, 210, 190, 230);
		// The drag is 30 right and 30 down, so only the active top art moves, from (110, 150) to
		// (140, 180).
		assertEquals(new Rect(140, 180, 240, 280), top.getBounds());
		assertEquals(new Rect(110, 150, 210, 250), bottom.getBounds());
		// Where only the inactive art lies, nothing is hit.
		Fixtures.drag(view, 120, 160, 140, 170, 150, 190);
		assertEquals(new Rect(110, 150, 210, 250), bottom.getBounds());

		// The switch swaps the two arts: bottom moves to index 1 and becomes active, and both keep
		// their bounds.
		view.setSwitcher(true);
		assertSame(bottom, view.getImages().get(1));
		assertTrue(bottom.isActive());
		assertFalse(top.isActive());
		assertEquals(new Rect(110, 150, 210, 250), top.getBounds());
		// The final bitmap is as wide as the laid-out view, 320.
		assertEquals(new Rect(0, 0, 320, 400).width(), view.getFinalBitmap().getWidth());
	}

	@Test
	public void overlayViewDrawsBothBitmapsTurnedWithTheAlpha() {
		OverlayView view = laidOut(new OverlayView(activity));
		view.setTopBitmap(solid(320, 80, Color.RED));
		view.setBottomBitmap(solid(320, 80, Color.BLUE));
		view.setAlphaValueOnBitmap(128);
		int mixed = view.getBitmap().getPixel(160, 200);
		assertTrue(Color.red(mixed) > 100 && Color.blue(mixed) > 100);
		// At (160, 100) neither bitmap is drawn, so the pixel is 0, fully transparent.
		assertEquals(0, view.getBitmap().getPixel(160, 100));
		view.setAngle(90);
		// After a 90-degree turn, (160, 100) holds the same mix within 2 per channel.
		int turned = view.getBitmap().getPixel(160, 100);
		assertEquals(Color.red(mixed), Color.red(turned), 2);
		assertEquals(Color.blue(mixed), Color.blue(turned), 2);
	}

	@Test
	public void artStickerIsPlacedAtItsOriginAndRefusesABoxOffScreen() {
		ArtSticker sticker = new ArtSticker(solid(80, 60, Color.RED), activity.getResources());
		// The 80 x 60 sticker placed at (50, 80) spans to (130, 140), with centre x 50 + 40 = 90.
		sticker.placeOn(activity.getResources(), new int[] { 50, 80 });
		assertEquals(new Rect(50, 80, 130, 140), sticker.getBounds());
		assertEquals(90, sticker.getCenterX(), 0f);
		TransformParams state = new TransformParams();
		// The first two values are the centre. A centre x of -500 is refused, and the sticker
		// stays where it was.
		state.set(-500, 110, true, 1, false, 0, 0, true, 0);
		assertFalse(sticker.setTransform(state));
		assertEquals(90, sticker.getCenterX(), 0f);
		// Centre (200, 110) at scale 2 makes the sticker 160 x 120, so its bounds are (120, 50,
		// 280, 170); the last value becomes the rotation.
		state.set(200, 110, true, 2, false, 0, 0, true, 0.5f);
		assertTrue(sticker.setTransform(state));
		assertEquals(new Rect(120, 50, 280, 170), sticker.getBounds());
		assertEquals(0.5f, sticker.getRotation(), 0f);
	}
}
