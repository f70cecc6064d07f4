/*
 * Shows the photo held in PaperArtistScreen.bitmap twice in a ShapeBlenderView: once run through
 * the GPU filter that FilterFactory currently selects (as a BackItem) and once unfiltered (as a
 * MiddleItem), together with a shape picked from a strip of icons. Setup waits for the blender
 * view's first layout, because scaling and placement use blenderView.bounds. ShapeSetupTask then
 * reads the filtered bitmap off the hidden GPUImageView in the background and adds both layers on
 * the UI thread. Stickers come back from other screens through onActivityResult and are added as
 * centred ShapeItems, which a tap can offer to remove. Menu handlers swap panels, turn on
 * free-hand drawing or hand the blended result to SaveCollageTask, and onDestroy recycles the
 * bitmaps this screen made.
 */
package com.km.draw.paperartist.negativesplits;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ads.core.AdManager;
import com.km.draw.paperartist.PaperArtistScreen;
import com.km.draw.paperartist.R;
import com.km.draw.paperartist.filter.FilterFactory;
import com.km.draw.paperartist.listener.FrameSelectListener;
import com.km.draw.paperartist.negativesplits.utils.BitmapScaler;
import com.km.draw.paperartist.negativesplits.utils.LoadingIndicator;
import com.km.draw.paperartist.negativesplits.utils.SaveCollageTask;
import com.km.gpuimage.GPUImage;
import com.km.gpuimage.GPUImageFilter;
import com.km.gpuimage.GPUImageView;
import com.km.paperartist.magic.view.GestureHandler.StickerTapCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class StickerActivity extends Activity implements View.OnClickListener, FrameSelectListener, ShapeBlenderView.OnTapListener {
    private ShapeBlenderView blenderView;
    /**
     * Layer built from the filtered bitmap in onSetupFinished; like overlayLayer, it stays null
     * until setup has run.
     */
    BackItem baseLayer;
    /**
     * Starts as the shared photo, is replaced on the background thread by the filtered render,
     * then on the UI thread by its scaled copy.
     */
    Bitmap baseBitmap;
    private LinearLayout blendShapesContainer;
    private View blendShapesLayout;
    private View drawLayout;
    private View effectLayout;
    private GPUImageView gpuImageView;

    MiddleItem overlayLayer;
    /**
     * Unfiltered counterpart of baseBitmap: the shared photo at first, later its scaled copy.
     */
    Bitmap overlayBitmap;

    private LinearLayout mainMenuLayout;
    /**
     * Last bitmap read from the GPU view; captureGpuBitmap recycles the previous one before
     * reading again, and onDestroy recycles whatever is left.
     */
    private Bitmap renderedBitmap;
        private ProgressDialog progressDialog;
    /**
     * Position passed to setShapePosition; it keeps the last icon's choice, which the default
     * branch of the icon click handler reuses.
     */
    private int shapePositionX;

    private long startTimeMillis;
    private long loadedTimeMillis;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_effect);
        Intent intent = getIntent();

        startTimeMillis = System.currentTimeMillis();


        blenderView = findViewById(R.id.shapeBlenderView);
        gpuImageView = findViewById(R.id.gpuImageView_CameraActivity);
        mainMenuLayout = findViewById(R.id.mainMenuLayout);
        effectLayout = findViewById(R.id.effectLayout);
        drawLayout = findViewById(R.id.drawLayout);
        
		// The filter is taken from FilterFactory's list at the static index currentFilter.
		GPUImageFilter filter =FilterFactory.createFilter(this, FilterFactory.getInstance().filters.get(FilterFactory.currentFilter));
 
        
        // The GPU view is kept invisible: it only renders the filtered photo, which
        // captureGpuBitmap later reads back.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImageView.setImage(PaperArtistScreen.bitmap);
        gpuImageView.setVisibility(View.INVISIBLE);
        gpuImageView.setFilter(filter);

        blenderView.setOnTapListener(this);

        // Setup is deferred to the first global layout because scaling and placement read
        // blenderView.bounds, which is not set before the view is measured.
        ViewTreeObserver observer = blenderView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private String path;

            @SuppressWarnings("deprecation")
			@Override
            public void onGlobalLayout() {
                // Removed at once so the setup below runs only on the first layout pass and not
                // after every relayout.
                blenderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (intent == null) {
                    return;
                }

                path = getIntent().getStringExtra("path");

                // Both layers start from the same shared photo; ShapeSetupTask then replaces
                // baseBitmap with the filtered render.
                baseBitmap = PaperArtistScreen.bitmap;
                overlayBitmap = PaperArtistScreen.bitmap;

                // The icons are built here, after layout, because each item reads
                // blenderView.bounds.
                initBlendShapes();

                new ShapeSetupTask().execute();

            }

        });

        if (AdManager.isAvailable(getApplication())) {
            AdManager.show();
        }
       
    }

    @SuppressWarnings("deprecation")
	private class ShapeSetupTask extends AsyncTask<Void, Void, Void> {
        private LoadingIndicator loadingIndicator;

        @Override
        protected void onPreExecute() {
            // Shown before the read; onSetupFinished dismisses it whether or not the layers could
            // be built.
            loadingIndicator = new LoadingIndicator(StickerActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread; a failed read leaves baseBitmap null, and onSetupFinished
            // then skips building the layers.
            baseBitmap = captureGpuBitmap();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSetupFinished(aVoid);
        }

        protected void onSetupFinished(Void aVoid) {
            if (overlayBitmap != null && baseBitmap != null) {
                // Square bitmaps are fitted into a box as wide as the view, other shapes into a
                // box twice that size. Example: with bounds 1000 px wide, a 1080x1080 photo gets a
                // 1000x1000 box, while a 1200x800 photo gets a 2000x2000 box.
                if (baseBitmap.getWidth() == baseBitmap.getHeight()) {
                    baseBitmap = BitmapScaler.scale(baseBitmap, blenderView.bounds.width(), blenderView.bounds.width(), BitmapScaler.ScaleMode.FIT);
                } else {
                    baseBitmap = BitmapScaler.scale(baseBitmap, blenderView.bounds.width() * 2, blenderView.bounds.width() * 2, BitmapScaler.ScaleMode.FIT);
                }
                if (overlayBitmap.getWidth() == overlayBitmap.getHeight()) {
                    overlayBitmap = BitmapScaler.scale(overlayBitmap, blenderView.bounds.width(), blenderView.bounds.width(), BitmapScaler.ScaleMode.FIT);
                } else {
                    overlayBitmap = BitmapScaler.scale(overlayBitmap, blenderView.bounds.width() * 2, blenderView.bounds.width() * 2, BitmapScaler.ScaleMode.FIT);
                }
                // The filtered base is added and placed first, then the unfiltered overlay, both
                // at the top-left corner of the bounds.
                baseLayer = new BackItem(baseBitmap, getResources());
                blenderView.addImage(baseLayer);

                blenderView.placeItem(StickerActivity.this, true, new int[]{blenderView.bounds.left, blenderView.bounds.top});
                overlayLayer = new MiddleItem(overlayBitmap, getResources());
                blenderView.addImage(overlayLayer);
                blenderView.placeItem(StickerActivity.this, true, new int[]{blenderView.bounds.left, blenderView.bounds.top});
                // Starts with the wave shape, the same id the wave icon and the click handler's
                // default branch use.
                blenderView.setShapeId(R.drawable.shape_wave_2);
                blenderView.invalidate();
                loadedTimeMillis = System.currentTimeMillis();
            }
            if (loadingIndicator != null) {
                loadingIndicator.dismiss();
            }
        }
    }

    private void initBlendShapes() {
        blendShapesLayout = findViewById(R.id.layoutBlendShapes);
        blendShapesContainer = findViewById(R.id.containerBlendShapes);

        populateBlendShapes();
    }

    private void populateBlendShapes() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One item per entry in ShapeCatalog.Icons.ICON_RES, all sharing the same kind of
        // listener, which recovers the index from the view id.
        for (int i = 0; i < ShapeCatalog.Icons.ICON_RES.length; i++) {
            RelativeLayout shapeView = (RelativeLayout) inflater.inflate(R.layout.layout_item_blend_shape, null);
            // The view id minus 1000 is the index of the shape icon
            shapeView.setId(1000 + i);
            // Reset on each pass, so only the final value counts and the starting position is the
            // horizontal centre.
            shapePositionX = blenderView.bounds.centerX();
            
            shapeView.setOnClickListener(new View.OnClickListener() {
                private boolean moved;

                @Override
                public void onClick(View v) {
                    int id = v.getId() - 1000;
                    int shapeId = R.drawable.shape_wave_2;
                    // Circular, line and wave shapes are centred; the others start at the left edge
                    switch (ShapeCatalog.Icons.ICON_RES[id]) {
                        case R.drawable.ic_circular:
                            shapeId = R.drawable.shape_circular_4;
                            shapePositionX = blenderView.bounds.centerX();
                            break;
                        case R.drawable.ic_creative:
                            shapeId = R.drawable.shape_creative;
                            shapePositionX = blenderView.bounds.left;
                            break;
                        case R.drawable.ic_diamond:
                            shapeId = R.drawable.shape_diamond;
                            shapePositionX = blenderView.bounds.left;
                            break;
                        case R.drawable.ic_flower:
                            shapeId = R.drawable.shape_flower;
                            shapePositionX = blenderView.bounds.left;
                            break;
                        case R.drawable.ic_line:
                            shapeId = R.drawable.shape_line_3;
                            shapePositionX = blenderView.bounds.centerX();
                            break;
                        case R.drawable.ic_star:
                            shapeId = R.drawable.shape_star;
                            shapePositionX = blenderView.bounds.left;
                            break;
                        // The wave icon keeps the default shape_wave_2 id set above.
                        case R.drawable.ic_wave:
                            shapePositionX = blenderView.bounds.centerX();
                            break;
                        // An icon not listed above applies the wave shape at whatever position the
                        // previous pick left in shapePositionX.
                        default:
                            blenderView.setShapeId(shapeId);
                            blenderView.setShapePosition(shapePositionX);
                            blenderView.invalidate();
                            return;
                    }
                    moved = false;
                    blenderView.setShapeId(shapeId);
                    blenderView.setShapePosition(shapePositionX);
                    blenderView.invalidate();
                }
            });

            ImageView imageView = (ImageView) shapeView.findViewById(R.id.imageViewCategoryIcon);
            imageView.setImageResource(ShapeCatalog.Icons.ICON_RES[i]);
            blendShapesContainer.addView(shapeView);
        }
    }


    /**
     * Reads the filtered photo back from the GPU view and also stores it in baseBitmap. The
     * previous render is recycled first, so a bitmap returned by an earlier call must not be used
     * after the next call. On an exception it returns what renderedBitmap holds, which is null
     * when the read itself failed.
     */
    public Bitmap captureGpuBitmap() {
        if (renderedBitmap != null) {
            renderedBitmap.recycle();
            renderedBitmap = null;
        }
        try {
            renderedBitmap = gpuImageView
                    .getGPUImage().getBitmapWithFilterApplied();
        	baseBitmap=renderedBitmap;
            Canvas canvas = new Canvas();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawBitmap(baseBitmap, 0, 0, paint);
            return renderedBitmap;
        }
        catch(Exception e){
            return renderedBitmap;
        }
    }


    @Override
    public void onTap(@SuppressWarnings("rawtypes") Object item, StickerTapCallback point) {
        // The tapped item only has to be non-null; the hit test is redone by point over every
        // image, and only ShapeItem instances, which is how stickers are added, are considered.
        if (item != null) {
            for (final Object item1 : blenderView.images) {
                if (item1 instanceof ShapeItem) {
                    ShapeItem shapeItem = (ShapeItem) item1;
                    if (shapeItem.contains(point.getX(), point.getY())) {

                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("Choose your option");

                        String[] opts = this.getResources().getStringArray(
                                R.array.Options1);

                        dialog.setItems(opts, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first option removes the sticker; any other choice just
                                // closes the dialog.
                                if (which == 0) {
                                    if (item1 instanceof ShapeItem) {
                                        blenderView.removeImage(item1);
                                        blenderView.invalidate();
                                    }
                                }
                            }
                        });
                        AlertDialog alert = dialog.create();
                        alert.show();
                        // Stops at the first hit, so overlapping stickers produce a single dialog,
                        // for the earliest one in the images list.
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onBlankTap() {
    }

    /**
     * Loads each sticker path synchronously in the background and publishes every result, so
     * stickers appear one by one on the UI thread as they finish.
     */
    private class StickerLoadTask extends AsyncTask<Void, Bitmap, Void> {
        private ArrayList<String> stickerPaths;


        public StickerLoadTask(ArrayList<String> stickerPaths) {
            this.stickerPaths=stickerPaths;
        }

        /**
         * Runs on the UI thread through onProgressUpdate, and a null bitmap from a failed load is
         * skipped. Each sticker is centred: in a 1080x1400 view a 300x200 bitmap gets x = 540 -
         * 150 = 390 and y = 700 - 100 = 600.
         */
        protected void addLoadedSticker(Bitmap... bitmaps) {
            Bitmap bitmap = bitmaps[0];
            if (bitmap != null) {
                ShapeItem item = new ShapeItem(bitmap, getResources());
                blenderView.addImage(item);

                int x = blenderView.getWidth() / 2 - bitmap.getWidth() / 2;
                int y = blenderView.getHeight() / 2 - bitmap.getHeight() / 2;
                blenderView.placeItem(StickerActivity.this, true, new int[]{x, y});
            }
            super.onProgressUpdate(bitmaps);
        }

        @Override
        protected void onProgressUpdate(Bitmap... bitmaps) {
            addLoadedSticker(bitmaps);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(StickerActivity.this);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            // ImageLoader has to be initialised before loadImageSync runs in doInBackground, so it
            // is done here on the UI thread first.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(StickerActivity.this));
            super.onPreExecute();
        }

        protected Void loadStickerBitmaps(Void... voids) {

            for (int i = 0; i < stickerPaths.size(); i++) {
                String path = stickerPaths.get(i);
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(path);

                // Published even when null; addLoadedSticker drops those.
                publishProgress(bitmap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        /**
         * Closes the shared progress dialog and redraws once all stickers are in.
         */
        protected void onLoadFinished(Void aVoid) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            blenderView.invalidate();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadStickerBitmaps(voids);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == stickerRequestCode) {
                    ArrayList<String> pathList = data.getStringArrayListExtra("StickerpathList");
                    if (pathList != null) {
                        new StickerLoadTask(pathList).execute();
                        blenderView.invalidate();
                    }
                } else if (requestCode == textRequestCode) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            String path = data.getStringExtra("textimgurl");

                            if (path != null) {
                                addStickerFromFile(path);
                            }
                        }
                    }
                }
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file at full size on the UI thread and centres it with the same arithmetic as
     * addLoadedSticker; an unreadable file decodes to null and nothing is added.
     */
    private void addStickerFromFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            ShapeItem item = new ShapeItem(bitmap, getResources());
            blenderView.addImage(item);

            int x = blenderView.getWidth() / 2 - bitmap.getWidth() / 2;
            int y = blenderView.getHeight() / 2 - bitmap.getHeight() / 2;
            blenderView.placeItem(StickerActivity.this, true, new int[]{x, y});
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before the default back handling finishes the activity.
        if (AdManager.isAvailable(getApplication()))
            AdManager.show();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three bitmaps are recycled here, so nothing may draw them after this screen is
        // destroyed. The picked photo itself is PaperArtistScreen's, which a later editor opens
        // again, so it is kept.
        if (overlayBitmap != null && overlayBitmap != PaperArtistScreen.bitmap) {
            // Compared by identity, because the fields still hold the shared photo itself if setup
            // never replaced them.
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        if (baseBitmap != null && baseBitmap != PaperArtistScreen.bitmap) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        // renderedBitmap needs no such check: it is only ever assigned a render from
        // captureGpuBitmap.
        if (this.renderedBitmap != null) {
            this.renderedBitmap.recycle();
            this.renderedBitmap = null;
        }
        System.gc();
    }

    public void onEffectClick(View view) {
        // Toggles between the effect panel and the main menu; isShown is also false when an
        // ancestor is hidden, and in that case this opens the panel.
        if (effectLayout.isShown()) {
            effectLayout.setVisibility(View.GONE);
            mainMenuLayout.setVisibility(View.VISIBLE);
        } else {
            effectLayout.setVisibility(View.VISIBLE);
            mainMenuLayout.setVisibility(View.GONE);
        }
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onSave(View view) {
        try {
            // Only exceptions thrown while building the final bitmap or starting the task reach
            // the toast; failures inside the task's background work do not.
            new SaveCollageTask(this, blenderView.getFinalBitmap()).execute();
        } catch (Exception e) {
            Toast.makeText(this, "Unable to save Collage. Please Check Disk Space.", Toast.LENGTH_LONG).show();
        }

    }

    public void onClickDraw(View v) {
        // Free-hand mode is switched on in the blender view, and the draw panel replaces the main
        // menu.
        blenderView.setFreeHandDrawMode(true);
        mainMenuLayout.setVisibility(View.GONE);
        drawLayout.setVisibility(View.VISIBLE);
    }


    public void onClickShapeBlend(View v) {
        // blendShapesLayout is assigned in initBlendShapes during the first layout, so this
        // depends on that having run.
        blendShapesLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
    }
    
    /**
     * Request codes matched in onActivityResult to tell a text image result from a sticker list
     * result.
     */
    private final int textRequestCode = 1100;
    private final int stickerRequestCode = 1001;
	private boolean pending = false;
    private final int minCode = 100;
    private final int maxCode = 101;
}
