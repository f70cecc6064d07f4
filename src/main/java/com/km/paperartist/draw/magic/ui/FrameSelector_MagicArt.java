package com.km.paperartist.draw.magic.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.km.draw.paperartist.PaperArtistScreen;
import com.km.draw.paperartist.R;
import com.km.draw.paperartist.negativesplits.utils.SaveCollageTask;
import com.km.gpuimage.picker.SelectionListener;
import com.km.gpuimage.picker.ThumbnailRowBuilder;
import com.km.paperartist.magic.view.StickerView;

/**
 * Magical art: the picked photo, its edges faded, over a frame chosen from a row; the frame shows
 * where the photo has faded.
 */
public class FrameSelector_MagicArt extends Activity implements SelectionListener {

	private static final int[] FRAMES = { R.drawable.magic_frame_1, R.drawable.magic_frame_2,
			R.drawable.magic_frame_3 };

	private StickerView stickerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_art);
		stickerView = findViewById(R.id.stickerView);
		stickerView.setOnTapListener((item, touch) -> { });
		ThumbnailRowBuilder.populateThumbnails(this, findViewById(R.id.frames), this, FRAMES, FRAMES);
		// The bitmaps are scaled to the view, so they are set once it has its size.
		stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				stickerView.setBottomBitmap(PaperArtistScreen.bitmap);
				onSelected(FRAMES[0]);
				stickerView.loadBitmaps(true);
			}
		});
	}

	@Override
	public void onSelected(int resId) {
		stickerView.setTopBitmap(BitmapFactory.decodeResource(getResources(), resId));
		stickerView.invalidate();
	}

	public void onSave(View view) {
		new SaveCollageTask(this, stickerView.getFinalBitmap()).execute();
	}
}
