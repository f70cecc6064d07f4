/*
 * Home screen that sends the user to one of four photo effects or to the camera, and hands the
 * chosen picture to the next screen through the static bitmap field. Buttons and drawer items go
 * through checkPermissionsThen with codes 111 to 114. Once storage access is held, launchPicker
 * starts a picker with request code 1, or 2 for the magic-art gallery, while onCamera uses code 0
 * with a fixed temp file. onActivityResult decodes the returned image into bitmap and opens the
 * screen chosen by pickerMode. The static screen sizes set in onCreate are read by
 * decodeScaledBitmap and PaperItemAdapter.
 */
package com.km.draw.paperartist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.ads.core.AdManager;
import com.ads.core.BannerAdsHelper;
import com.km.draw.paperartist.customgallery.ImagePickerActivity;
import com.km.draw.paperartist.negativepip.PIPNegativeActivity;
import com.km.draw.paperartist.negativesplits.StickerActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.paperartist.draw.magic.ui.FrameSelector_MagicArt;
import com.km.paperartist.magic.util.MagicArtGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PaperArtistScreen extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Read by the effect screens after this activity starts them. Codes 111 and 114 and onCamera
	 * recycle the old picture before a new pick replaces it.
	 */
	public static Bitmap bitmap = null;
	/**
	 * Set from the display metrics in onCreate, together with screenHeight; both are zero until
	 * then.
	 */
	static int screenWidth = 0;

	/**
	 * pickerMode values: modeSplit and modePip pick which screen a picker result opens, and
	 * modeNone falls through to the default frame selector.
	 */
	private final int modeSplit = 100, modePip = 200, modeNone = -1;
	static int screenHeight = 0;
	private int pickerMode;

	private String selectedPath;

	long startTime = 0;
	private boolean hasBorder;
	private boolean hasShadow;

	/**
	 * Reads the same Uri twice: first only the bounds, then a decode at a power-of-two sample
	 * size, followed by an EXIF rotation when one is recorded.
	 */
	private Bitmap decodeScaledBitmap(Uri photoUri) throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream inIo = getContentResolver().openInputStream(photoUri);

		BitmapFactory.decodeStream(inIo, null, options);
		inIo.close();

		// Any failure while reading EXIF, such as a path that cannot be resolved, leaves angle at
		// 0 and the image unrotated.
		int angle = 0;
		try {
			ExifInterface exif = new ExifInterface(
					getRealPathFromUri(photoUri));

			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				angle = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				angle = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				angle = 270;

			Log.v("KM", "Angle =" + angle);
		} catch (Exception e) {
		}

		// Calculate inSampleSize
		int height = (screenWidth < screenHeight) ? screenWidth : screenHeight;

		int reqHeight = height / 2;
		int inSampleSize = 1;
		int sampledWidth = options.outWidth;
		int sampledHeight = options.outHeight;

		// Halves both sides while each half still reaches reqHeight. On a 1080x1920 screen
		// reqHeight is 540, so a 4000x3000 photo goes to 2000x1500 and then 1000x750, and stops
		// there because 500 < 540, giving inSampleSize 4.
		while (true) {
			if (sampledWidth / 2 < reqHeight || sampledHeight / 2 < reqHeight) {
				break;
			}

			sampledWidth = sampledWidth / 2;
			sampledHeight = sampledHeight / 2;
			inSampleSize *= 2;
		}

		// Decode bitmap with inSampleSize set
		options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		// The bounds pass used up the first stream, so a fresh one is opened for the real decode.
		inIo = getContentResolver().openInputStream(photoUri);

		Bitmap image = BitmapFactory.decodeStream(inIo, null, options);
		inIo.close();

		if (angle != 0) {
			Matrix matrix = new Matrix();

			// The filtered createBitmap yields a rotated copy; the unrotated decode is recycled
			// and the copy is returned.
			matrix.postRotate(angle);
			Bitmap b2 = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
					image.getHeight(), matrix, true);
			image.recycle();
			return b2;
		}

		return image;
	}

	/**
	 * Fixed file in a drawonphoto folder on external storage, with the folder created if missing.
	 * The camera writes here under request 0 and onActivityResult decodes the same file, so each
	 * capture overwrites the last.
	 */
	private File getTempImageFile(Context context) {
		File root = new File(Environment.getExternalStorageDirectory(),
				"drawonphoto");

		if (!root.exists())
			root.mkdir();

		return new File(root, "image.tmp");
	}

	/**
	 * Opens this app's system details page, where the user can grant storage access after denying
	 * it.
	 */
	public static void openAppSettings(Activity activity) {
		Intent intent = new Intent(
				"android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts(
						"package", activity.getPackageName(), null));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Returns the DATA column of the first row. When the query yields no cursor, the Uri's own
	 * path is returned instead.
	 */
	private String getRealPathFromUri(Uri contentUri) {

		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		if (cursor == null) {
			return contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String path = cursor.getString(idx);
			cursor.close();
			return path;
		}
	}

	/**
	 * code is one of 111 to 114 and also serves as the permission request code, so a grant in
	 * onRequestPermissionsResult resumes the same launch. Any other code does nothing.
	 */
	private void launchPicker(int code) {

		Intent i;

		switch (code) {

		case 114:

			// Launch Magical Art Screen
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			hasShadow = false;
			hasBorder = false;

			// Magic art uses the tabbed gallery under request code 2, which onActivityResult
			// handles apart from picker code 1.
			i = new Intent(PaperArtistScreen.this, GalleryTabActivity.class);
			i.putExtra(GalleryConstants.PREF_TILE_TEXT,
					getString(R.string.choose_an_image));
			i.putExtra(GalleryConstants.PREF_SHOW_SD_CARD, false);
			i.putExtra(GalleryConstants.PREF_SHOW_FACEBOOK, false);
			i.putExtra(GalleryConstants.PREF_TAB_SELECTED_COLOR,
					R.drawable.tab_selectbackground_selected);
			i.putExtra(GalleryConstants.PREF_SHOW_CLIP_ART, false);

			startActivityForResult(i, 2);

			break;

		case 112:

			// pickerMode is kept until the picker result arrives and then decides which screen
			// opens.
			pickerMode = modeSplit;
			i = new Intent(PaperArtistScreen.this, ImagePickerActivity.class);

			startActivityForResult(i, 1);
			break;

		case 113:

			pickerMode = modePip;
			i = new Intent(PaperArtistScreen.this, ImagePickerActivity.class);

			startActivityForResult(i, 1);
			break;

		case 111:

			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			pickerMode = modeNone;
			i = new Intent(PaperArtistScreen.this, ImagePickerActivity.class);
			startActivityForResult(i, 1);
			break;
		}
	}

	/**
	 * Launches at once when both read and write storage are held. If the system asks for a
	 * rationale, a snackbar appears first and its action requests both; otherwise both are
	 * requested directly. Either request comes back through onRequestPermissionsResult with the
	 * same code.
	 */
	private void checkPermissionsThen(final int code) {

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			launchPicker(code);

		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(
						this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			Snackbar
					.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw,
							Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.done, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ActivityCompat.requestPermissions(PaperArtistScreen.this,
									new String[] {
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE },
									code);
						}

					}).show();

		} else {

			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(
						this,
						new String[] {
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE },
						code);
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		// Drawer entries reuse the button codes: 111 paper artist, 112 split, 113 PIP, 114 magic
		// art. The drawer is closed and true returned whichever item was chosen.
		int i = item.getItemId();
		if (i == R.id.nav_txt_paper_artist) {

			checkPermissionsThen(111);

		} else if (i == R.id.nav_txt_artistic_split_effects) {

			checkPermissionsThen(112);

		} else if (i == R.id.nav_txt_artistic_pip) {

			checkPermissionsThen(113);

		} else if (i == R.id.nav_txt_magical_art) {

			checkPermissionsThen(114);

		} else if (i == R.id.nav_share) {
			shareApp();

		} else if (i == R.id.nav_privacy_policy) {
			startActivity(new Intent(PaperArtistScreen.this,DexatiPrivacyPolicy.class));
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("KM", "Result Code = " + resultCode + " ,requestCode="
				+ requestCode);

		// Results that are not RESULT_OK are ignored. Any exception during decoding or launching
		// is printed, and no next screen opens.
		if (resultCode == Activity.RESULT_OK) {

			try {

				if (requestCode == 2) {

					// Magical Art
					DisplayMetrics dm = getResources().getDisplayMetrics();

					// Decodes at screen size straight into the shared bitmap before
					// FrameSelector_MagicArt starts, so that screen finds it there.
					bitmap = MagicArtGenerator.decodeBitmap(this, dm.widthPixels,
							dm.heightPixels, true, null,
							data.getStringExtra("path"));

					Intent i = new Intent(this,
							FrameSelector_MagicArt.class);
					startActivity(i);

				} else if (requestCode == 1 || requestCode == 0) {

					DisplayMetrics dm = getResources().getDisplayMetrics();

					// selectedPath changes only when a path extra is present; otherwise the path
					// from an earlier pick stays.
					if (data != null && data.getStringExtra("path") != null) {
						selectedPath = data.getStringExtra("path");
					}
					Log.v("KM", "Path:" + selectedPath);

					if (requestCode == 1) {

						// Get Image from Gallery
						bitmap = MagicArtGenerator.decodeBitmap(this,
								dm.widthPixels, dm.heightPixels, true,
								null, selectedPath);

					} else if (requestCode == 0) {
						
						// Get Image from Camera

						bitmap = decodeScaledBitmap(Uri
								.fromFile(getTempImageFile(this)));
					}
					Intent intent;
					Log.e("jdoe", "Inside  " + pickerMode);
					// onCamera does not set pickerMode, so a camera photo follows the mode of the
					// last picker launch. The default branch covers modeNone and the field's
					// initial 0.
					switch (pickerMode) {
					case modeSplit:
						// NegativeSplit

						Log.e("jdoe", "Inside NegativeSplit ");
						intent = new Intent(PaperArtistScreen.this,
								StickerActivity.class);
						intent.putExtra("path", selectedPath);
						break;

					case modePip:
						// NegativePIP
						Log.e("jdoe", "Inside NegativePIP ");
						intent = new Intent(PaperArtistScreen.this,
								PIPNegativeActivity.class);
						intent.putExtra("path", selectedPath);
						break;
					default:

						// PaperArtist
						Log.e("jdoe", "PaperArtisy ");
						// Only the split and PIP screens receive the path; the frame selector
						// takes the picture from the static bitmap.
						intent = new Intent(PaperArtistScreen.this,
								FrameSelector.class);

						break;

					}
					startActivity(intent);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An open drawer is closed first. Otherwise, when an exit ad may show, it is shown in place of
	 * super.onBackPressed, so this activity is not finished here.
	 */
	@Override
	public void onBackPressed() {

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {

			if (AdManager.canShowExitAd(getApplication())) {

				AdManager.showExitAd(
						this);

			} else {
				super.onBackPressed();
			}
		}
	}

	public void onCamera(View view) {

		Log.v("KM", "New Photo");

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT points the camera at the temp file, and request code 0 tells
		// onActivityResult to decode that file.
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImageFile(this)));

		startActivityForResult(i, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_slide_screen);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stored before any picker can run, because decodeScaledBitmap and PaperItemAdapter read
		// these sizes.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		AdManager
				.init(getApplication());
		
		BannerAdsHelper.showBanner(PaperArtistScreen.this,
				findViewById(R.id.adViewBottom));
	}

	public void onGallery(View view) {
		// Layout button handlers use the same codes as the drawer items.
		checkPermissionsThen(111);
	}

	public void onMagicalArt(View view) {
		checkPermissionsThen(114);
	}

	public void onNegativePIP(View view) {
		checkPermissionsThen(113);
	}

	public void onNegativeSplit(View view) {
		checkPermissionsThen(112);
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Only the first result decides, which is the read permission listed first in both request
		// arrays. On a grant the launch resumes with requestCode; on a denial a snackbar offers
		// the settings page.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			launchPicker(requestCode);
		} else {
			Snackbar
					.make(findViewById(R.id.LinearLayout1),
							R.string.permissions_not_granted_rw,
							Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							openAppSettings(PaperArtistScreen.this);
						}

					}).show();
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onViewCreations(View view) {
		Intent intent = new Intent(this, CreationsGallery.class);
		startActivity(intent);
	}

	private void shareApp() {
		// Shares plain text through a chooser, built from two string resources, this package id
		// and fixed referrer parameters.
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		String appId = getPackageName();

		intentShare.setType("text/plain");
		String appShareMsg = getString(R.string.shared_by_dexati) + " "
				+ getString(R.string.share_link) + appId
				+ "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
		intentShare.putExtra(Intent.EXTRA_TEXT, " " + appShareMsg);
		startActivity(Intent.createChooser(intentShare,
				getString(R.string.lbl_share_app)));

	}
}
