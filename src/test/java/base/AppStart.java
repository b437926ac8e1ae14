package base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;
import base.mainactivities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: runs SplashActivity as a first run would, playing the user's part only where
 * Robolectric can't (the permission dialog and request), follows it to MainActivityNew, prints the
 * texts on Home and saves a picture of it to target/screen-home.png.
 * Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The looper is paused, so posted work runs only when the test idles it, which is why
		// idleMainLooper appears throughout.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// The dialog shows only in some runs; without it the test goes straight on.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		if (request != null) {
			// Granting in the shadow application makes later permission checks pass, and the
			// results array gives the activity the same answer.
			shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			// The request started the system's permission screen; only what follows it matters here.
			shadowOf(splash).clearNextStartedActivities();
			splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}

		Intent next = null;
		// Polls up to 600 times, 100 ms apart (60 s in all), idling the main looper each time so
		// that posted work and background results are delivered.
		for (int i = 0; i < 600 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
			if (next == null) {
				// The sleep gives background threads time to finish before the next idle.
				Thread.sleep(100);
			}
		}
		if (next == null) {
			throw new AssertionError("SplashActivity started no activity within 60 s");
		}

		// Started with the intent the splash produced, so its extras reach MainActivityNew.
		MainActivityNew home = Robolectric.buildActivity(MainActivityNew.class, next).setup().get();
		ShadowLooper.idleMainLooper();

		View root = home.getWindow().getDecorView();
		System.out.println("Screen texts:");
		printTexts(root);

		// The decor view must be laid out with a non-zero size, or createBitmap throws. Real
		// pixels come from the NATIVE graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the file cannot be opened if target/
		// does not exist.
		File file = new File("target/screen-home.png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/** Prints the text of every shown TextView under the view, in layout order. */
	private static void printTexts(View view) {
		// Hidden views are skipped together with their whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
