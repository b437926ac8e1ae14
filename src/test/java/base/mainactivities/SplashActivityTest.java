/*
 * Checks SplashActivity's start-up under Robolectric. When location is not yet granted, it first
 * shows an explanation dialog and then requests the permissions; when location is already granted,
 * it skips both. Either way the splash screen must end by starting MainActivityNew once the
 * vehicle table holds rows, which opensHomeWithVehicles polls for.
 */
package base.mainactivities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a first run asks for location, syncs the vehicles from the stand-in service and opens
 * MainActivityNew.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashActivityTest {

	@Test
	public void firstRunAsksPermissionSyncsVehiclesAndOpensHome() throws Exception {
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("permission dialog", dialog);
		assertTrue(dialog.isShowing());
		// Accepting the dialog triggers the runtime permission request, which becomes visible
		// after the looper runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertNotNull("permission request", request);
		assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// The grant is recorded on the application and the result callback is called by hand, with
		// every permission marked granted, because Robolectric does not deliver the result itself.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		// The request started the system's permission screen; only what follows it matters here.
		shadowOf(activity).clearNextStartedActivities();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

		opensHomeWithVehicles(activity);
	}

	@Test
	public void grantedLocationStillSyncsAnEmptyVehicleTable() throws Exception {
		// Both location permissions are granted before the activity exists, so no explanation
		// dialog may appear.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertNull("permission dialog", ShadowAlertDialog.getLatestAlertDialog());
		opensHomeWithVehicles(activity);
	}

	/** Waits for the activity the splash screen starts: Home, once the vehicles are stored. */
	private static void opensHomeWithVehicles(SplashActivity activity) throws Exception {
		Intent next = null;
		// Polls up to 300 times, idling the main looper and sleeping 100 ms between tries, about
		// 30 seconds in all, because the sync runs off the main thread and only posts its result
		// back.
		for (int i = 0; i < 300 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
			}
		}

		assertNotNull("started activity", next);
		assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
		// The vehicle count is checked after the start, so the move to Home is shown to follow a
		// completed sync.
		assertTrue(new DatabaseOperations(new DatabaseHelper(activity)).getvehiclesCount() > 0);
	}
}
