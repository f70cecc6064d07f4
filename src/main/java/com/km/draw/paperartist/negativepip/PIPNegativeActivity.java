/*
 * Builds a picture-in-picture collage over a chosen frame. The PaperArtistScreen photo is run
 * through the current GPU filter, cropped to the view and set as its background, then the
 * unfiltered photo is placed into each slot outline of the frame. Loading waits for the first
 * layout pass, then FilterTask runs, and its onPostExecute calls onSelected, which records a frame
 * id and starts FrameRenderTask. drawFrames rebuilds the view's items on the UI thread, and each
 * drawFrame maps the next outline into view pixels using scaleX, scaleY and the view's imageBounds
 * margins. The save button renders the view to a bitmap and hands it to SaveCollageTask.
 */
package com.km.draw.paperartist.negativepip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.draw.paperartist.PaperArtistScreen;
import com.km.draw.paperartist.R;
import com.km.draw.paperartist.filter.FilterFactory;
import com.km.draw.paperartist.listener.FrameSelectListener;
import com.km.draw.paperartist.negativesplits.data.FrameResources;
import com.km.draw.paperartist.negativesplits.utils.BitmapScaler;
import com.km.draw.paperartist.negativesplits.utils.LoadingIndicator;
import com.km.draw.paperartist.negativesplits.utils.SaveCollageTask;
import com.km.gpuimage.GPUImage;
import com.km.gpuimage.GPUImageFilter;
import com.km.gpuimage.GPUImageView;
import com.km.gpuimage.picker.SelectionListener;
import com.km.gpuimage.picker.ThumbnailRowBuilder;

public class PIPNegativeActivity extends Activity implements View.OnClickListener,FrameSelectListener,SelectionListener {

	private PIPNegativeView pipView;
	private int frameResId;
	private Point screenSize;

	/**
	 * Index of the outline the next drawFrame takes; drawFrames resets it to 0 and each drawFrame
	 * advances it by one.
	 */
	private int frameIndex;
	/**
	 * Frame-to-view scale factors, written by scaleRectToView and read by drawFrame when it maps
	 * outline points.
	 */
	private float scaleX;
	private float scaleY;
	private LoadingIndicator loadingIndicator;
	private String imagePath;
	/**
	 * Background image; after FilterTask it holds the filtered photo cropped to pipView's size,
	 * which is then handed to the view.
	 */
	private Bitmap bitmap;
	/**
	 * Photo placed into every slot, without the GPU filter.
	 */
	private Bitmap sourceBitmap;
	private GPUImageView gpuImageView;
	private Handler handler;
	/**
	 * Last output of the GPU filter; captureGpuImage recycles it before making the next one.
	 */
	private Bitmap gpuBitmap;

	boolean ready =true;
	private boolean busy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pip_blur);

		handler = new Handler();
		frameResId = 0;
		pipView = findViewById(R.id.sticker);
		// A listener must be set because the view's notifyTap calls it without a null check; taps
		// are accepted and ignored here.
		pipView.setOnTapListener((item, state, score) -> { });

		gpuImageView = findViewById(R.id.gpuImageView_CameraActivity);
		GPUImageFilter filter = FilterFactory.createFilter(this, FilterFactory.getInstance().filters.get(FilterFactory.currentFilter));
		gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		gpuImageView.setImage(PaperArtistScreen.bitmap);
		// Kept invisible; it holds the image and filter that captureGpuImage reads back.
		gpuImageView.setVisibility(View.INVISIBLE);
		gpuImageView.setFilter(filter);
		setupGpuLayout();

		// pipView has no width or height until layout, and FilterTask crops to that size, so loading
		// waits for the first layout pass. The listener removes itself so this runs only once.
		pipView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					public void onGlobalLayout() {

						pipView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						screenSize = getDisplaySize(display);

						// The first frame is the default; FilterTask's onPostExecute passes it to
						// onSelected.
						frameResId = R.drawable.frame_001;
						imagePath = getIntent().getStringExtra("path");
						bitmap = PaperArtistScreen.bitmap;
						sourceBitmap = PaperArtistScreen.bitmap;

						new FilterTask().execute();
					}
				});

		if (AdManager.isAvailable(getApplication())) {
			AdManager.show();
		}
	}

	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Must run on the UI thread after pipView has its size. The frame bitmap is set before any
	 * slot is built because setBitmap computes imageBounds and scaleRectToView reads that bitmap,
	 * and drawFrame needs both. slots must not exceed the outlines held for this frame, or
	 * frameData[frameIndex++] runs past the array.
	 */
	private void drawFrames(int slots) {
		pipView.clearItems();
		frameIndex = 0;
		if(frameResId !=0){
			Bitmap bitmap = decodeFrameBitmap(frameResId, true);
			pipView.setBitmap(bitmap);
		}

		for (int i = 0; i < slots; i++) {
			drawFrame(imagePath);
		}
	}

	private class FilterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Left open here and dismissed by the FrameRenderTask that onPostExecute starts, which
			// reuses it.
			loadingIndicator = new LoadingIndicator(PIPNegativeActivity.this);
		}
		@Override
		protected Void doInBackground(Void... params) {
			bitmap = captureGpuImage();
			// Cropped to the exact view size because the view draws the background unscaled at its
			// top-left corner.
			bitmap = BitmapScaler.scale(bitmap, pipView.getWidth(), pipView.getHeight(), BitmapScaler.ScaleMode.CROP);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
				pipView.setBackgroundImage(bitmap);
			onSelected(frameResId);
		}
	}
	/**
	 * Renders everything the view draws into a new ARGB_8888 bitmap of the view's size.
	 */
	private Bitmap captureView() {
		Bitmap capture = Bitmap.createBitmap(pipView.getWidth(),
				pipView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(capture);
		pipView.draw(canvas);
		return capture;
	}

	/**
	 * Returns null if decoding throws; the error is only logged. inScaled decides whether the
	 * resource is scaled for screen density.
	 */
	private Bitmap decodeFrameBitmap(int frameResId,boolean inScaled) {
		Bitmap frameBitmap = null;
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inScaled = inScaled;
			frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId,opts);
		}catch(Exception e){
			Log.v("KM", "Error Getting Bitmap ",e);
		}
		return frameBitmap;
	}

	private void drawFrame(String fileName) {
		// One outline per slot, each a list of [x, y] points in the frame bitmap's pixel space.
		float[][][] frameData = FrameShapeData.getFrameOutlines(frameResId);
		Path path = new Path();
		StickerItem item;
		float fitScale;

		RectF bounds = new RectF();
		// Called for its side effect of setting scaleX and scaleY from the current frame; the
		// returned rectangle is not used.
		scaleRectToView(screenSize, bounds);

		boolean firstPass = true;
		float[][] points = frameData[frameIndex++];
		for (int p = 0; p < points.length; p++) {
			if (firstPass) {
				firstPass = false;

				// Each point is scaled into the drawn frame and shifted by the left and top
				// margins; the first point starts the path and the rest add straight edges.
				path.moveTo(points[p][0] * scaleX + pipView.imageBounds.left, points[p][1] * scaleY + pipView.imageBounds.top);
			} else {
				path.lineTo(points[p][0] * scaleX + pipView.imageBounds.left, points[p][1] * scaleY + pipView.imageBounds.top);
			}
		}

		item = new StickerItem(sourceBitmap , getResources());

		RectF dst = new RectF();
		path.computeBounds(dst, true);
		// Cover scale: fit the width first, and if the scaled height falls short of the slot, fit
		// the height instead. Example: a 300x400 slot and a 600x600 photo give 0.5, which is only
		// 300 high, so 400/600 ≈ 0.67 is used and the photo covers 400x400.
		fitScale = dst.width() / sourceBitmap.getWidth();
		if ((fitScale * sourceBitmap.getHeight()) < dst.height()) {
			fitScale = dst.height() / sourceBitmap.getHeight();
		}
		item.setScaleX(fitScale);
		item.setScaleY(fitScale);

		item.setBounds(bounds);
		item.setImagePath(fileName);
		item.setOnTop(false);
		pipView.addItem(item);
		// bounds and path are both non-null, so the view takes its loadWithPath branch for this
		// item.
		pipView.applyPathToLast(getBaseContext(), dst, path);
	}

	/**
	 * Photo slots per frame; a frame not listed gives 0, which leaves only the frame bitmap drawn.
	 */
	private int getSlotCount(int frameResId) {
		int slots = 0;
		switch (frameResId) {
		case R.drawable.frame_001:
		case R.drawable.frame_003:
		case R.drawable.frame_004:
			slots = 4;
			break;
		case R.drawable.frame_002:
			slots = 3;
			break;
		case R.drawable.frame_005:
			slots = 6;
			break;
		}
		return slots;
	}

	/**
	 * Runs on the FilterTask worker thread. Recycles the previous result first, so callers must not
	 * keep it. Returns null if the filter step throws.
	 */
	public Bitmap captureGpuImage() {
		if(gpuBitmap!=null){
			gpuBitmap.recycle();
			gpuBitmap = null;
		}
		try {
			gpuBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
			// Also stored in the background field; FilterTask then replaces it with the cropped
			// copy.
			bitmap =gpuBitmap;
			Canvas canvas = new Canvas();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			return gpuBitmap;
		} catch (Exception e) {
			return gpuBitmap;
		}
	}

	@Override
	protected void onDestroy() {
		// The picked photo is PaperArtistScreen's, which a later editor opens again: it is kept.
		if(bitmap!=null && bitmap != PaperArtistScreen.bitmap){
			bitmap.recycle();
			bitmap = null;
		}
		if(sourceBitmap!=null && sourceBitmap != PaperArtistScreen.bitmap){
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		System.gc();
		super.onDestroy();
	}

	private void setupGpuLayout() {
		LinearLayout gpuTextureLayout = findViewById(R.id.texture_layout);
		ThumbnailRowBuilder.populateThumbnails(this, gpuTextureLayout, this,FrameResources.thumbResIds,FrameResources.frameResIds);
	}

	@Override
	public void onFilterReady() {

	}

	/**
	 * Rebuilds all slots for frameResId and redraws when done. It creates an indicator only if
	 * FilterTask has not already left one.
	 */
	private class FrameRenderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			int slots = getSlotCount(frameResId);
			// The view draws its items and frame on the UI thread, so they are changed there too.
			handler.post(() -> drawFrames(slots));

			return null;
		}

		@Override
		protected void onPreExecute() {

			if (loadingIndicator == null) {
				loadingIndicator = new LoadingIndicator(PIPNegativeActivity.this);
			}

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {

			if (loadingIndicator != null) {
				loadingIndicator.dismiss();
				loadingIndicator = null;
			}
			super.onPostExecute(result);
			pipView.invalidate();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.image_view_save) {

			pipView.captureMode = true;
			Bitmap capture = captureView();
			pipView.captureMode = false;
			try {
				new SaveCollageTask(PIPNegativeActivity.this, capture).execute();
			} catch (Exception e) {
				Toast.makeText(this,
						"Unable to save Collage. Please Check Disk Space.",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Derives the outline-to-screen scale from the view size minus both margins, which are the
	 * view's too. Example: a 1080-wide view, 40 left margin and a 500-wide frame give
	 * (1080 - 80) / 500 = 2.0. Requires pipView to already hold a frame bitmap.
	 */
	public RectF scaleRectToView(Point screenSize, RectF rect) {

		RectF resultBounds = new RectF();
		Bitmap image = pipView.getBitmap();
		float viewWidth = pipView.getWidth();
		float viewHeight = pipView.getHeight();
		final int imageHeight = image.getHeight();
		final int imageWidth = image.getWidth();
		int scaledHeight = (int) (viewHeight - (2 * pipView.imageBounds.top));
		int scaledWidth = (int) (viewWidth - (2 * pipView.imageBounds.left));
		
		float scaleHeight = (float) scaledHeight / imageHeight;
		float scaleWidth = (float) scaledWidth / imageWidth;
		// Kept for drawFrame. setBitmap keeps the frame's aspect ratio when it sets the margins,
		// so scaleX and scaleY are equal apart from int rounding.
		scaleX = scaleWidth;
		scaleY = scaleHeight;

		float left = rect.left * scaleWidth + pipView.imageBounds.left;
		float right = rect.right * scaleWidth + pipView.imageBounds.right;
		float top = rect.top * scaleHeight + pipView.imageBounds.top;
		float bottom = rect.bottom * scaleHeight + pipView.imageBounds.bottom;

		resultBounds.set(left, top, right, bottom);

		return resultBounds;
	}

	@Override
	public void onSelected(int resId) {
		// The new id is read by FrameRenderTask through getSlotCount and by drawFrames.
		frameResId = resId;
		new FrameRenderTask().execute();
	}

	@Override
	public void onBackPressed() {
		if (AdManager.isAvailable(getApplication())) {
			AdManager.show();
		}
		finish();
	}
}
