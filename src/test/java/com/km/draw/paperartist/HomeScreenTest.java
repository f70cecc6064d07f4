/*
 * Drives the app's home screen under Robolectric: each test builds a fresh PaperArtistScreen,
 * presses a feature button or a drawer item, and checks what the screen starts through
 * Robolectric's shadow of the activity. Feature buttons are found by their visible text under
 * LinearLayout1, and drawer items by id through the NavigationView's menu. The tests cover the
 * storage-permission prompts, the share chooser, the privacy policy, the My Creations listing and
 * the back button. Where the screen works in the background or animates, as with snackbars, saves
 * and the sliding drawer, the tests run the main looper through Fixtures.await until the expected
 * state appears.
 */
package com.km.draw.paperartist;

import static com.km.draw.paperartist.Fixtures.await;
import static com.km.draw.paperartist.Fixtures.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.km.draw.paperartist.customgallery.ImagePickerActivity;
import com.km.draw.paperartist.negativesplits.utils.SaveCollageTask;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private PaperArtistScreen home;
	private DrawerLayout drawer;

	@Before
	public void start() {
		// setup() runs the activity through create, start, resume and visible, so its views exist
		// and are laid out before any test looks them up.
		home = Robolectric.buildActivity(PaperArtistScreen.class).setup().get();
		drawer = home.findViewById(R.id.drawer_layout);
	}

	/**
	 * If no view under LinearLayout1 carries the text, withText returns null and this line throws.
	 * The assertion fails only when the view exists but performClick reports that no click
	 * listener ran.
	 */
	private void click(int textRes) {
		assertTrue(withText(home.findViewById(R.id.LinearLayout1), home.getString(textRes)).performClick());
	}

	/**
	 * Flags of 0 ask for no special behaviour. The assertion fails if the menu has no item with
	 * this id or the item is not handled.
	 */
	private void select(int itemId) {
		NavigationView nav = home.findViewById(R.id.nav_view);
		assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
	}

	/** The drawer slides shut as frames are drawn. */
	private void awaitDrawerClosed() throws InterruptedException {
		// The canvas matches the root view's size, so each draw covers the whole window and lets
		// the drawer's slide advance by one frame.
		View root = drawer.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Checking that the drawer is visible first ensures the wait below watches an actual
		// close, rather than passing at once on a drawer that never opened.
		assertTrue(drawer.isDrawerVisible(GravityCompat.START));
		await(() -> {
			root.draw(canvas);
			return !drawer.isDrawerOpen(GravityCompat.START);
		});
	}

	@Test
	public void startsWithToolbarFeatureButtonsAndDrawerMenu() {
		assertNotNull(home.getSupportActionBar());
		for (int text : new int[] { R.string.nav_txt_paper_artist, R.string.nav_txt_artistic_split_effects,
				R.string.nav_txt_artistic_pip, R.string.nav_txt_magical_art, R.string.camera, R.string.my_creations }) {
			assertNotNull(withText(home.findViewById(R.id.LinearLayout1), home.getString(text)));
		}
		NavigationView nav = home.findViewById(R.id.nav_view);
		// This test and the others in the class reach six drawer items: four features, share and
		// the privacy policy.
		assertEquals(6, nav.getMenu().size());
		assertEquals(home.getString(R.string.nav_share), nav.getMenu().findItem(R.id.nav_share).getTitle());
		// screenWidth and screenHeight are static fields that the screen fills in as it starts.
		// PaperArtTest also uses screenHeight to size the paper rows.
		assertTrue(PaperArtistScreen.screenWidth > 0 && PaperArtistScreen.screenHeight > 0);
	}

	@Test
	public void withPermissionEachFeatureOpensItsPicker() throws Exception {
		// Storage permission is granted first, so each click opens its picker at once instead of
		// asking.
		Fixtures.grantStorage();
		int[] buttons = { R.string.nav_txt_paper_artist, R.string.nav_txt_artistic_split_effects,
				R.string.nav_txt_artistic_pip };
		for (int text : buttons) {
			click(text);
			ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
			assertEquals(1, request.requestCode);
		}
		// Magical Art differs from the other three features: it opens GalleryTabActivity with
		// request code 2 and passes the tile text as an extra.
		click(R.string.nav_txt_magical_art);
		ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(GalleryTabActivity.class.getName(), gallery.intent.getComponent().getClassName());
		assertEquals(2, gallery.requestCode);
		assertEquals(home.getString(R.string.choose_an_image),
				gallery.intent.getStringExtra(GalleryConstants.PREF_TILE_TEXT));

		// The drawer items must behave like the buttons. The first three open ImagePickerActivity
		// with code 1 and the fourth opens the gallery with code 2, which is what the i < 3 tests
		// below encode.
		int[] items = { R.id.nav_txt_paper_artist, R.id.nav_txt_artistic_split_effects, R.id.nav_txt_artistic_pip,
				R.id.nav_txt_magical_art };
		for (int i = 0; i < items.length; i++) {
			// Passing false opens the drawer with no animation, so it is open as soon as the item
			// is selected.
			drawer.openDrawer(GravityCompat.START, false);
			select(items[i]);
			ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
			assertEquals((i < 3 ? ImagePickerActivity.class : GalleryTabActivity.class).getName(),
					request.intent.getComponent().getClassName());
			assertEquals(i < 3 ? 1 : 2, request.requestCode);
			// The drawer must finish closing before the next round opens it again.
			awaitDrawerClosed();
		}
	}

	@Test
	public void withoutPermissionAsksThenOpensThePickerOrPointsToSettings() throws Exception {
		// No permission has been granted here, so the click asks for it instead, with request code
		// 111 for Paper Artist. Split Effects asks with 112 further down.
		click(R.string.nav_txt_paper_artist);
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(111, asked.requestCode);

		// Refused: the snackbar's action opens the app's details page.
		home.onRequestPermissionsResult(111, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		// The snackbar appears after the result is handled, so the test waits for its action text
		// to show up in the window.
		await(() -> withText(home.getWindow().getDecorView(), home.getString(R.string.goToPermissionSetting)) != null);
		assertNotNull(withText(home.getWindow().getDecorView(), home.getString(R.string.permissions_not_granted_rw)));
		withText(home.getWindow().getDecorView(), home.getString(R.string.goToPermissionSetting)).performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		// The details page is opened for this app's own package.
		assertEquals("package:com.km.draw.paperartist", settings.getDataString());

		// Refused before: the snackbar explains, and its action asks again.
		shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.READ_EXTERNAL_STORAGE, true);
		// With a rationale due for READ_EXTERNAL_STORAGE, the click shows an explaining snackbar
		// first, and its "done" action repeats the request.
		click(R.string.nav_txt_artistic_split_effects);
		await(() -> withText(home.getWindow().getDecorView(), home.getString(R.string.done)) != null);
		withText(home.getWindow().getDecorView(), home.getString(R.string.done)).performClick();
		asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(112, asked.requestCode);

		// Granted: the same feature's picker opens.
		home.onRequestPermissionsResult(112, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// The granted result carries 112, so the picker that opens here comes from the request
		// code alone, without another click.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ImagePickerActivity.class.getName(), request.intent.getComponent().getClassName());
	}

	@Test
	public void shareOffersTheAppLinkAsText() {
		select(R.id.nav_share);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// The share item wraps a text/plain send intent in a system chooser titled lbl_share_app.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(home.getString(R.string.lbl_share_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// The expected text joins a leading space, shared_by_dexati, a space and share_link,
		// followed by the package name and a URL-encoded referrer query.
		assertEquals(" " + home.getString(R.string.shared_by_dexati) + " " + home.getString(R.string.share_link)
				+ "com.km.draw.paperartist&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void privacyPolicyShowsThePolicy() {
		select(R.id.nav_privacy_policy);
		// Fixtures.next fails unless the next started activity is DexatiPrivacyPolicy, then builds
		// that activity from the same intent.
		Activity policy = Fixtures.next(home, DexatiPrivacyPolicy.class);
		assertNotNull(withText(policy.getWindow().getDecorView(), policy.getString(R.string.privacy_policy_text)));
	}

	@Test
	public void creationsListsSavedPicturesNewestFirst() throws Exception {
		click(R.string.my_creations);
		CreationsGallery empty = Fixtures.next(home, CreationsGallery.class);
		// With nothing saved, the empty view shows the no_creations message.
		assertEquals(home.getString(R.string.no_creations), ((TextView) empty.findViewById(R.id.empty)).getText());

		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Each SaveCollageTask writes one file and shows a toast. awaitCreations waits for that
		// toast count and then checks the number of files.
		new SaveCollageTask(home, picture).execute();
		File first = Fixtures.awaitCreations(1)[0];
		// Moving the first file back by 60000 ms, one minute, gives the two files clearly
		// different times even when both saves finish within the same instant.
		first.setLastModified(first.lastModified() - 60000);
		new SaveCollageTask(home, picture).execute();
		File second = null;
		// Of the two files, second ends up as whichever one is not first.
		for (File f : Fixtures.awaitCreations(2)) {
			second = f.equals(first) ? second : f;
		}
		click(R.string.my_creations);
		CreationsGallery gallery = Fixtures.next(home, CreationsGallery.class);
		GridView grid = gallery.findViewById(R.id.grid);
		// Newest first: the later save is at adapter position 0 and the backdated one at position
		// 1.
		assertArrayEquals(new Object[] { second, first },
				new Object[] { grid.getAdapter().getItem(0), grid.getAdapter().getItem(1) });
		// Once there are pictures, the empty view's text is blank.
		assertEquals("", ((TextView) gallery.findViewById(R.id.empty)).getText().toString());
	}

	@Test
	public void backClosesTheDrawerThenLeaves() throws Exception {
		drawer.openDrawer(GravityCompat.START, false);
		// The first back press only closes the open drawer. The activity finishes only on the
		// second press, after the drawer has shut.
		home.onBackPressed();
		awaitDrawerClosed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
