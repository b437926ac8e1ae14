package base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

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
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Lets posted and delayed work run, as time passing on the device would. */
	public static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks an item of the latest list dialog, as a tap on it would. */
	public static void chooseItem(int which) {
		shadowOf(latestDialog()).clickOnItem(which);
		ShadowLooper.idleMainLooper();
	}

	/** The topmost added fragment of that class, or null. */
	public static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
		activity.getSupportFragmentManager().executePendingTransactions();
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (int i = fragments.size() - 1; i >= 0; i--) {
				if (type.isInstance(fragments.get(i)) && fragments.get(i).isAdded()) {
					return type.cast(fragments.get(i));
				}
			}
		}
		return null;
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
