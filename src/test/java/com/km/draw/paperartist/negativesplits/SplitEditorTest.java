/*
 * Robolectric tests that drive the split editor end to end. Each test opens the home screen,
 * answers its photo picker with a generated flat-colour photo, and waits until the editor's blend
 * view holds two layers. Most tests then put in solid red and blue layers, so a pixel of the final
 * bitmap shows which layer a shape or wave reveals. Shapes are chosen through the editor's icon
 * container, and gestures go through the Fixtures drag and pinch helpers. Every open call resets
 * editor and view, so the helpers that use them need open to have run first.
 */
package com.km.draw.paperartist.negativesplits;

import static com.km.draw.paperartist.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.km.draw.paperartist.Fixtures;
import com.km.draw.paperartist.PaperArtistScreen;
import com.km.draw.paperartist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SplitEditorTest {

	/**
	 * Set by open; plainLayers, solid, chooseShape and tap all read these two fields.
	 */
	private StickerActivity editor;
	private ShapeBlenderView view;

	/** Picks a photo on the home screen's split button and waits for the editor's layers. */
	private void open(int background) throws Exception {
		open(background, 400);
	}

	/**
	 * The photo is width by three quarters of width: 400 gives 400 x 300 and 640 gives 640 x 480.
	 */
	private void open(int background, int width) throws Exception {
		Fixtures.grantStorage();
		PaperArtistScreen home = Robolectric.buildActivity(PaperArtistScreen.class).setup().get();
		// Starts the split pick; the answer below gives request code 1 the photo's path, and the
		// editor is the next activity that home starts.
		home.onNegativeSplit(null);
		File photo = Fixtures.photo("split.png", width, width * 3 / 4, background);
		Fixtures.answer(home, 1, photo.getPath());
		editor = Fixtures.next(home, StickerActivity.class);
		assertEquals(photo.getPath(), editor.getIntent().getStringExtra("path"));
		view = editor.findViewById(R.id.shapeBlenderView);
		// The layers load asynchronously, so the images list is only read once it holds the back
		// and middle layers.
		await(() -> view.getImages().size() == 2);
	}

	/** Puts plain layers in the photo's place, so what the cut-out shows can be told apart. */
	private void plainLayers() {
		// Clearing first keeps the count at two, with red back at index 0 and blue middle at index
		// 1.
		view.getImages().clear();
		for (TransformItem item : new TransformItem[] { new BackItem(solid(Color.RED), editor.getResources()),
				new MiddleItem(solid(Color.BLUE), editor.getResources()) }) {
			view.addImage(item);
			// Each layer is placed right after it is added, at the view's top-left corner.
			view.placeItem(editor, true, new int[] { view.bounds.left, view.bounds.top });
		}
	}

	private Bitmap solid(int colour) {
		// Sized to the view's bounds so that one solid layer covers the whole picture.
		Bitmap bitmap = Bitmap.createBitmap(view.bounds.width(), view.bounds.height(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	/**
	 * Opens the shape panel and clicks the child at the icon's position in ICON_RES, so the
	 * container's children must follow that order. An icon not in ICON_RES leaves index at -1, and
	 * no child is found.
	 */
	private void chooseShape(int iconRes) {
		editor.onClickShapeBlend(null);
		int index = -1;
		for (int i = 0; i < ShapeCatalog.Icons.ICON_RES.length; i++) {
			index = ShapeCatalog.Icons.ICON_RES[i] == iconRes ? i : index;
		}
		ViewGroup icons = editor.findViewById(R.id.containerBlendShapes);
		assertTrue(icons.getChildAt(index).performClick());
	}

	@Test
	public void opensOnTheFilteredPhotoWithThePhotoThroughTheWave() throws Exception {
		open(Color.rgb(200, 120, 60));
		assertTrue(view.getImages().get(0) instanceof BackItem);
		assertTrue(view.getImages().get(1) instanceof MiddleItem);
		// The middle layer is expected to be twice the view's width.
		assertEquals(view.bounds.width() * 2, ((MiddleItem) view.getImages().get(1)).getBounds().width());
		int y = view.bounds.centerY();
		// Left of the wave lies the photo's sketch, white where the photo is flat.
		assertEquals(Color.WHITE, view.getFinalBitmap().getPixel(view.bounds.width() / 8, y));
		plainLayers();
		Bitmap picture = view.getFinalBitmap();
		// The wave lies over the right half of the square: the photo shows there, the filtered one left of it.
		assertEquals(Color.RED, picture.getPixel(view.bounds.width() / 8, y));
		assertEquals(Color.BLUE, picture.getPixel(view.bounds.width() * 7 / 8, y));
		// Without a selected one, the last photo layer is the one placed.
		MiddleItem added = new MiddleItem(solid(Color.GREEN), editor.getResources());
		view.addImage(added);
		// With false, the green layer's bounds get their top-left at the given point (10, 20).
		view.placeItem(editor, false, new int[] { 10, 20 });
		assertEquals(10, added.getBounds().left);
		assertEquals(20, added.getBounds().top);
	}

	@Test
	public void turningThePhoneBuildsTheEditorAgainFromThePhoto() throws Exception {
		// Twice as wide as the view, the photo fits its box as it is.
		open(Color.rgb(200, 120, 60), 640);
		// A second editor is built from the first editor's intent, so it reopens the same path.
		// After recreate the view is looked up again in the rebuilt activity.
		ActivityController<StickerActivity> turned = Robolectric.buildActivity(StickerActivity.class,
				editor.getIntent()).setup();
		turned.recreate();
		view = turned.get().findViewById(R.id.shapeBlenderView);
		await(() -> view.getImages().size() == 2);
		assertEquals(Color.WHITE, view.getFinalBitmap().getPixel(view.bounds.width() / 8, view.bounds.centerY()));
	}

	@Test
	public void eachIconPutsItsShape() throws Exception {
		open(Color.rgb(200, 120, 60));
		plainLayers();
		// The panel stays hidden until the first chooseShape opens it.
		assertEquals(View.GONE, editor.findViewById(R.id.layoutBlendShapes).getVisibility());
		Set<String> pictures = new HashSet<>();
		for (int icon : ShapeCatalog.Icons.ICON_RES) {
			chooseShape(icon);
			Bitmap picture = view.getFinalBitmap();
			int[] pixels = new int[picture.getWidth() * picture.getHeight()];
			picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
			// Each picture's whole pixel array goes into a set as a string. Equal pictures
			// collapse, so a set size equal to the icon count means every icon gives a different
			// picture.
			pictures.add(Arrays.toString(pixels));
		}
		assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutBlendShapes).getVisibility());
		assertEquals(ShapeCatalog.Icons.ICON_RES.length, pictures.size());
	}

	@Test
	public void dragMovesFreeShapesBothWaysAndOthersSidewaysWithinBounds() throws Exception {
		open(Color.rgb(200, 120, 60));
		chooseShape(R.drawable.ic_star);
		RectF before = new RectF(view.shapeRect);
		// From (150,250) through (170,265) to (180,270) is 30 right and 20 down in all, and the
		// star follows both.
		Fixtures.drag(view, 150, 250, 170, 265, 180, 270);
		assertEquals(before.left + 30, view.shapeRect.left, 0.5f);
		assertEquals(before.top + 20, view.shapeRect.top, 0.5f);

		chooseShape(R.drawable.ic_line);
		before = new RectF(view.shapeRect);
		// 30 right and 40 down, yet only the line shape's left changes.
		Fixtures.drag(view, 150, 250, 180, 290);
		assertEquals(before.left + 30, view.shapeRect.left, 0.5f);
		assertEquals(before.top, view.shapeRect.top, 0.5f);
		// Past bounds.right - 60 the move is undone.
		Fixtures.drag(view, 100, 250, 300, 250);
		assertEquals(before.left + 30, view.shapeRect.left, 0.5f);
	}

	@Test
	public void pinchResizesOnlyTheFreeShapes() throws Exception {
		open(Color.rgb(200, 120, 60));
		chooseShape(R.drawable.ic_flower);
		float width = view.shapeRect.width();
		// Two fingers on one row spread from 40 apart to 120 apart. The flower grows, while the
		// circular shape keeps its width exactly (delta 0).
		Fixtures.pinch(view, new float[] { 140, 240, 180, 240 }, new float[] { 100, 240, 220, 240 });
		assertTrue(view.shapeRect.width() > width);

		chooseShape(R.drawable.ic_circular);
		width = view.shapeRect.width();
		Fixtures.pinch(view, new float[] { 140, 240, 180, 240 }, new float[] { 100, 240, 220, 240 });
		assertEquals(width, view.shapeRect.width(), 0f);
	}

	@Test
	public void drawModeStrokesTheFingerOnThePicture() throws Exception {
		open(Color.rgb(200, 120, 60));
		int y = view.bounds.centerY();
		// Before drawing, x 150 on the centre row is not white; after the stroke from 50 to 250 it
		// is.
		assertNotEquals(Color.WHITE, view.getFinalBitmap().getPixel(150, y));
		editor.onClickDraw(null);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.drawLayout).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.mainMenuLayout).getVisibility());
		RectF shape = new RectF(view.shapeRect);
		Fixtures.drag(view, 50, y, 150, y, 250, y);
		assertEquals(Color.WHITE, view.getFinalBitmap().getPixel(150, y));
		// shapeRect is unchanged, so in draw mode the drag strokes the picture and does not move
		// the shape.
		assertEquals(shape, view.shapeRect);
	}

	/** Taps the button or panel that shows text, which must be on the screen. */
	private void tap(int text) {
		// Finds the view by its shown text under the decor view; isShown also needs every ancestor
		// to be visible.
		View shown = Fixtures.withText(editor.getWindow().getDecorView(), editor.getString(text));
		assertTrue(shown.isShown());
		assertTrue(shown.performClick());
	}

	@Test
	public void saveAndBackStayOnScreenAfterShapesAndDraw() throws Exception {
		int[] panels = { R.string.shapes, R.string.draw };
		for (int i = 0; i < panels.length; i++) {
			// The blue part is 0 and then 60, so each round opens a different photo.
			open(Color.rgb(90, 160, 60 * i));
			tap(panels[i]);
			if (i == 0) {
				ViewGroup icons = editor.findViewById(R.id.containerBlendShapes);
				// Picks the third shape icon.
				assertTrue(icons.getChildAt(2).performClick());
			}
			Fixtures.drag(view, 150, 250, 170, 265, 190, 280);
			tap(R.string.save);
			// Waits for i + 1 saved files; after sorting, saved[i] is taken as this round's file.
			File[] saved = Fixtures.awaitCreations(i + 1);
			Arrays.sort(saved);
			assertTrue(BitmapFactory.decodeFile(saved[i].getPath()).sameAs(view.getFinalBitmap()));
			tap(R.string.back);
			// Back finishes the editor, so the next open starts a new one.
			assertTrue(editor.isFinishing());
		}
		open(Color.rgb(60, 60, 160));
		// Effect hides the main menu, and tapping the effect hint panel shows it again.
		tap(R.string.effect);
		assertEquals(View.GONE, editor.findViewById(R.id.mainMenuLayout).getVisibility());
		tap(R.string.effect_hint);
		assertTrue(editor.findViewById(R.id.mainMenuLayout).isShown());
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void stickersComeInThroughTheImageLoader() throws Exception {
		open(Color.rgb(200, 120, 60));
		File sticker = Fixtures.photo("sticker.png", 60, 40, Color.GREEN);
		// Request code 1001 with RESULT_OK and a file URI in StickerpathList; the sticker loads
		// asynchronously as a third layer.
		editor.onActivityResult(1001, Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList",
				new ArrayList<>(Arrays.asList("file://" + sticker.getPath()))));
		await(() -> view.getImages().size() == 3);
		ShapeItem item = (ShapeItem) view.getImages().get(2);
		// The 60-pixel width is kept, and the sticker covers the view's centre.
		assertEquals(60, item.getBounds().width());
		assertTrue(item.contains(view.getWidth() / 2f, view.getHeight() / 2f));
	}
}
