/*
 * Turns the shared photo into a pencil drawing on a paper texture. onCreate puts
 * PaperArtistScreen.bitmap into a hidden GPUImageView with the current filter. After the first
 * layout, generateImage runs on a worker thread: applyPencilEffect lays the dark pixels of the
 * filtered image onto the selected paper, and the result is posted to the UI thread. onColor
 * switches the stroke source and regenerates, and onSave writes finalBitmap.
 */
package com.km.draw.paperartist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.ads.core.AdManager;
import com.km.draw.paperartist.filter.FilterFactory;
import com.km.draw.paperartist.listener.FrameSelectListener;
import com.km.draw.paperartist.negativesplits.utils.SaveCollageTask;
import com.km.gpuimage.GPUImageFilter;
import com.km.gpuimage.GPUImage;
import com.km.gpuimage.GPUImageView;

public class PhotoScreen extends Activity implements FrameSelectListener {

	private ImageView saveButton = null;
	private boolean blackPencil = false;
	/**
	 * After each generation both fields point at the same latest result.
	 */
	public static Bitmap generatedBitmap;
	public static Bitmap finalBitmap;
	private Button colorButton = null;
	private ImageView resultView = null;
	private Handler uiHandler = null;
	private GPUImageView gpuImageView;

	/**
	 * Precondition: PaperArtistScreen.bitmap must be at least as wide and tall as b, since its
	 * pixels are read over the same w by h grid.
	 */
	public Bitmap applyPencilEffect(Bitmap b) {

		int w = b.getWidth(), h = b.getHeight();
		Bitmap source = BitmapFactory.decodeResource(getResources(),
				FrameSelector.selectedPaperResId);
		Bitmap cb = Bitmap.createScaledBitmap(source, b.getWidth(), b.getHeight(), true);
		// A paper already of the sketch's size comes back as it is; the result is drawn on a copy.
		if (cb == source) {
			cb = source.copy(source.getConfig(), true);
		}
		source.recycle();

		int[] edgesPixels = new int[w * h];
		int[] colorBackgroundPixels = new int[w * h];
		int[] blackPencilPixels = new int[w * h];

		b.getPixels(edgesPixels, 0, w, 0, 0, w, h);
		cb.getPixels(colorBackgroundPixels, 0, w, 0, 0, w, h);

		PaperArtistScreen.bitmap.getPixels(blackPencilPixels, 0, w, 0, 0, w, h);

		for (int i = 0; i < edgesPixels.length; i++) {

			int pencilSketchPixelValue = edgesPixels[i];

			// A pixel is a stroke when any channel is below 200, so (250, 180, 250) is a stroke
			// and (220, 210, 205) keeps the paper. A stroke takes the filtered pixel, or the
			// original photo's pixel at the same index when blackPencil is set.
			if ((Color.red(pencilSketchPixelValue) < 200)
					|| (Color.blue(pencilSketchPixelValue) < 200)
					|| (Color.green(pencilSketchPixelValue) < 200)) {

				if (blackPencil) {
					colorBackgroundPixels[i] = blackPencilPixels[i];
				} else {
					colorBackgroundPixels[i] = edgesPixels[i];
				}
			}
		}
		cb.setPixels(colorBackgroundPixels, 0, w, 0, 0, w, h);
		return cb;
	}

	public void generateImage() {

		final ProgressDialog progressDialog = ProgressDialog.show(PhotoScreen.this,
				"", "Creating Paper Art. Please Wait..", true);
		progressDialog.show();

		// Runs off the UI thread, and every view change is posted through uiHandler, which must
		// exist before the first call.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Code for getting the result image.
				try {
					// The previous result stays on screen until the new one replaces it there, and is
					// freed then, on the UI thread.
					final Bitmap previous = generatedBitmap;

					// Assigned on the worker thread before the UI post, so finalBitmap already
					// holds the new result when the posted runnable reads it.
					generatedBitmap = applyPencilEffect(gpuImageView.getGPUImage()
							.getBitmapWithFilterApplied());
					finalBitmap = generatedBitmap;

					Log.v("KM", "Result bitmap =" + finalBitmap);

					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							if (blackPencil) {
								colorButton.setText("Black Pencil");
							} else {
								colorButton.setText("Color Pencil");
							}

							colorButton.setVisibility(View.VISIBLE);
							resultView.setImageBitmap(finalBitmap);
							if (previous != null) {
								previous.recycle();
							}
							resultView.invalidate();
							saveButton.setVisibility(View.VISIBLE);
							progressDialog.dismiss();
							
						}
					});

					Log.v("KM", "Completed image generation");

				} catch (Exception e) {
					Log.v("KM", "error image generation", e);
					progressDialog.dismiss();
					// The picture shown before a colour toggle gets back the buttons the toggle hid.
					uiHandler.post(() -> {
						if (resultView.getDrawable() != null) {
							colorButton.setVisibility(View.VISIBLE);
							saveButton.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		};

		new Thread(r).start();
	}

	@Override
	public void onBackPressed() {

		// A preloaded ad, if one is ready, is shown and the back press still proceeds.
		if (AdManager.hasLoadedAd(getApplication())) {
			AdManager.showLoadedAd();

		}

		super.onBackPressed();
	}

	public void onColor(View view) {
		// The buttons are hidden while the new picture is generated; the posted update or the
		// error path shows them again.
		blackPencil = !blackPencil;
		colorButton.setVisibility(View.INVISIBLE);
		saveButton.setVisibility(View.INVISIBLE);

		generateImage();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ghoster);
		gpuImageView = findViewById(R.id.gpuImageView_CameraActivity);
		GPUImageFilter filter = FilterFactory.createFilter(this, FilterFactory
				.getInstance().filters.get(FilterFactory.currentFilter));

		// The GPU view stays invisible and is used only to produce the filtered bitmap that
		// generateImage reads back.
		gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		gpuImageView.setImage(PaperArtistScreen.bitmap);
		gpuImageView.setVisibility(View.INVISIBLE);
		gpuImageView.setFilter(filter);
		resultView = findViewById(R.id.resultBMP);

		ViewTreeObserver vto = resultView.getViewTreeObserver();

		// Generation waits for the first layout pass, where the buttons and handler are set up
		// before generateImage uses them. The listener removes itself, so this runs only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				resultView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				resultView.requestLayout();

				saveButton = findViewById(R.id.btnSave);
				colorButton = findViewById(R.id.changeColor);
				uiHandler = new Handler();
				generateImage();

				resultView.invalidate();

			}
		});

		if (AdManager.hasLoadedAd(getApplication())) {
			AdManager.showLoadedAd();

		}
		

	}

	@Override
	public void onGenerated() {

	}

	public void onSave(View view) {
		// Saves the latest generated result held in finalBitmap.
		new SaveCollageTask(this,finalBitmap).execute();
	}

}
