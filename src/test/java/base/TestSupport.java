package base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's main screen started as the splash screen starts it, waiting for
 * work that runs against the stand-in server, and reading what the screen shows.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts MainActivityNew with location granted, as it runs after the splash screen. */
	public static MainActivityNew startMain() {
		return startMainController().get();
	}

	/** The same start, giving the controller that can recreate the activity. */
	public static ActivityController<MainActivityNew> startMainController() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity is built, so its create and resume already find location
		// allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class).setup();
		// Under a paused looper, work posted during create and resume runs only when idled, so
		// without this the first screen may not be in place yet.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 200 passes with 100 ms sleeps give the 20 seconds. The condition is checked right after
		// each idle, so one that already holds returns without sleeping.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// Real time passes here so that replies arriving on other threads can post to the
			// looper before the next pass.
			Thread.sleep(100);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Lets posted and delayed work run, as time passing on the device would. */
	public static void idleFor(long millis) {
		// Moves the looper clock on, so delayed posts due within millis run, not just those due
		// now.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an item of the latest list dialog, as a tap on it would. */
	public static void chooseItem(int which) {
		shadowOf(latestDialog()).clickOnItem(which);
		// The chosen item's handler may post work, such as fragment commits, which must run before
		// the caller looks.
		ShadowLooper.idleMainLooper();
	}

	/** The topmost added fragment of that class, or null; fragments' own fragments count too. */
	public static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
		List<Fragment> fragments = added(activity);
		// Managers are listed parent before children, in their own order, so the last match is
		// taken as the topmost.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (type.isInstance(fragments.get(i))) {
				return type.cast(fragments.get(i));
			}
		}
		return null;
	}

	/** How many fragments of that class are added, fragments' own fragments included. */
	public static int count(FragmentActivity activity, Class<?> type) {
		int count = 0;
		for (Fragment fragment : added(activity)) {
			if (type.isInstance(fragment)) {
				count++;
			}
		}
		return count;
	}

	private static List<Fragment> added(FragmentActivity activity) {
		// Commits still pending would otherwise leave fragments that were just added out of the
		// list.
		activity.getSupportFragmentManager().executePendingTransactions();
		List<Fragment> out = new ArrayList<Fragment>();
		collectFragments(activity.getSupportFragmentManager(), out);
		return out;
	}

	private static void collectFragments(FragmentManager manager, List<Fragment> out) {
		List<Fragment> fragments = manager.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				// Null entries and fragments no longer added are skipped together with their
				// children.
				if (fragment != null && fragment.isAdded()) {
					out.add(fragment);
					collectFragments(fragment.getChildFragmentManager(), out);
				}
			}
		}
	}

	/** Clicks the view with that id in the fragment's view. */
	public static void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every visible text under the view, joined by new lines. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not VISIBLE hides its whole subtree, so nothing beneath it is read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Subclasses of TextView such as buttons count too, and an empty text still adds its
			// new line.
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
