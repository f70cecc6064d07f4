package com.km.draw.paperartist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.draw.paperartist.negativesplits.utils.SaveCollageTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: photos on the device, waiting for background work, the user's fingers. */
public final class Fixtures {

	public static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** A photo in DCIM: background colour with a dark diagonal band, as a PNG. */
	public static File photo(String name, int width, int height, int background) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(background);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(20, 40, 90));
		paint.setStrokeWidth(width / 8f);
		canvas.drawLine(0, 0, width, height, paint);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File file = new File(dir, name);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Runs the main looper until the condition holds, while background threads do their part. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Starts the activity that from asked for last, as Android would, after checking its class. */
	/** The view under root whose text is text, or null. */
	public static View withText(View root, CharSequence text) {
		if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Answers the activity's last request for a result with RESULT_OK and extra "path". */
	public static void answer(Activity from, int requestCode, String path) {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
	}

	/** Waits until count saves have told the user where they went, and returns the creations. */
	public static File[] awaitCreations(int count) throws InterruptedException {
		await(() -> ShadowToast.shownToastCount() == count);
		assertEquals(count, creations().length);
		return creations();
	}

	public static File[] creations() {
		File[] files = SaveCollageTask.getCreationsFolder().listFiles();
		return files == null ? new File[0] : files;
	}

	public static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger: down at the first point, through the others, up at the last. */
	public static void drag(View view, float... xy) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
		}
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
	}

	/** Two fingers: down at from (x1, y1, x2, y2), moved to to, then lifted. */
	public static void pinch(View view, float[] from, float[] to) {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, from));
		for (int step = 1; step <= 4; step++) {
			float[] at = new float[4];
			for (int i = 0; i < 4; i++) {
				at[i] = from[i] + (to[i] - from[i]) * step / 4;
			}
			view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, at));
		}
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, to));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to[0], to[1]));
	}
}
