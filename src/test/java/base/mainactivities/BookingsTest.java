/*
 * Tests the bookings screen on Robolectric with the main looper paused. Each test starts the main
 * activity and puts bookings in place, either by writing rows straight into the app's database or
 * by booking a job through ReviewBooking's Book button. It then opens the list through the drawer
 * handler and polls the adapter's rows until the expected status shows. Row actions are a tap on a
 * row followed by a dialog item picked by index, so the tests depend on the item order each
 * group's dialog offers. The tracking test uses idleFor to push device time forward and follows
 * the driver through the map camera.
 */
package base.mainactivities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;

import base.CommonVariables;
import base.adapters.MainBookingsAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.BookingConfirmed;
import base.miscactivities.JobTracking;
import base.miscutilities.BookingDetailsModel;
import base.newui.HomeFragment;
import base.newui.ReviewBooking;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.raldanix.kingscars.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static base.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookings list (Active, History, Future; statuses from the stand-in),
 * the actions on its rows, and tracking a booked job.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookingsTest {

	/**
	 * Group indices in the order the adapter keeps them. row() passes them to getChildrenCount and
	 * getChild.
	 */
	private static final int ACTIVE = 0, HISTORY = 1, FUTURE = 2;
	/**
	 * Pickup point used both by book() and by distance(), so camera distance is measured from the
	 * booked pickup.
	 */
	private static final double PICKUP_LAT = 51.5282, PICKUP_LON = -0.1337;

	private MainActivityNew activity;
	/**
	 * Opened on the activity, so rows inserted here are the ones the bookings list reads, and
	 * favourites or deletes made by the screen can be checked here.
	 */
	private DatabaseOperations db;

	/**
	 * Runs before every test, so each test starts with a freshly set up activity and a helper
	 * bound to it.
	 */
	@Before
	public void start() {
		activity = startMain();
		db = new DatabaseOperations(new DatabaseHelper(activity));
	}

	/**
	 * Completed and cancelled rows go to History whatever their letter case. A Waiting row dated
	 * one day ahead goes to Active and one dated three days ahead goes to Future only. Each
	 * refresh must then move the booked job exactly one status further.
	 */
	@Test
	public void listSplitsByStatusAndDateAndMapsDriverStatus() throws Exception {
		// An empty pickup date, so these two rows are placed by status alone.
		insert("T1", "COMPLETED", "");
		insert("T2", "cancelled", "");
		// date(1) is tomorrow and date(3) is three days ahead, both in date format 2. The
		// assertions below need the first in Active and the second in Future, so Active reaches at
		// least one day ahead but not three.
		insert("T3", "Waiting", date(1));
		insert("T4", "Waiting", date(3));
		String ref = book();
		openBookings();
		// The seeded rows are checked only after the booked job shows, so by then the list has
		// been filled.
		waitForStatus(ACTIVE, ref, "Confirmed");
		assertNotNull(row(HISTORY, "T1"));
		assertNotNull(row(HISTORY, "T2"));
		assertNotNull(row(ACTIVE, "T3"));
		assertNotNull(row(FUTURE, "T4"));
		assertNull(row(ACTIVE, "T4"));
		// One refresh per step; each status gets up to 20 seconds of polling before the test
		// fails.
		for (String next : new String[] { "ONROUTE", "ARRIVED", "PassengerOnBoard" }) {
			refresh();
			waitForStatus(ACTIVE, ref, next);
		}
		// One more refresh after PassengerOnBoard must move the job to History as COMPLETED and
		// out of Active.
		refresh();
		waitForStatus(HISTORY, ref, "COMPLETED");
		assertNull(row(ACTIVE, ref));
	}

	/**
	 * Runs the actions in sequence on a single booking. Each step must leave the bookings list on
	 * screen for the next row() lookup to work.
	 */
	@Test
	public void rowActionsViewFavouriteTrackCancelBookAgainDelete() throws Exception {
		String ref = book();
		openBookings();
		waitForStatus(ACTIVE, ref, "Confirmed");

		// On an Active row, item 0 opens ReviewBooking read-only with Book hidden. Back must
		// remove it again.
		choose(ACTIVE, ref, 0);
		ReviewBooking view = top(activity, ReviewBooking.class);
		assertEquals(View.GONE, view.getView().findViewById(R.id.btnBook).getVisibility());
		assertTrue(text(view.getView(), R.id.txtPickup).contains("Euston"));
		click(view, R.id.imgBack);
		assertNull(top(activity, ReviewBooking.class));

		// Item 2 stores a favourite. A fresh test has no favourites, so index 0 has to be this
		// booking.
		choose(ACTIVE, ref, 2);
		assertEquals("Booking added to favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(ref, db.getFavouriteBookings().get(0).getRefrenceNo());

		// Map fragments counted before tracking opens, so the count after back shows whether the
		// tracking map was left behind.
		int maps = count(activity, SupportMapFragment.class);
		choose(ACTIVE, ref, 3);
		JobTracking tracking = top(activity, JobTracking.class);
		// The tracking status is filled in later, so the test waits until the field is non-empty.
		waitFor("tracking status", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !text(tracking.getView(), R.id.JT_jstatus).isEmpty();
			}
		});
		click(tracking, R.id.imgBack);
		assertEquals("the tracking map goes with its screen", maps, count(activity, SupportMapFragment.class));

		// Item 1 on an Active row asks for confirmation. Its positive button cancels, and the job
		// must reappear under History as Cancelled.
		choose(ACTIVE, ref, 1);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStatus(HISTORY, ref, "Cancelled");
		assertNull(row(ACTIVE, ref));

		// Book again pre-sets the pickup 15 minutes from now. The time is computed just before and
		// just after the tap, so if the clock crosses into a new minute during the tap, either
		// string is accepted.
		String before = inMinutes(15);
		choose(HISTORY, ref, 3);
		String after = inMinutes(15);
		ReviewBooking again = top(activity, ReviewBooking.class);
		String time = text(again.getView(), R.id.txtDateTime);
		assertTrue(time, time.equals(before) || time.equals(after));
		assertEquals(View.VISIBLE, again.getView().findViewById(R.id.btnBook).getVisibility());
		click(again, R.id.imgBack);

		// On a History row item 1 deletes without a dialog. The row is polled until it is gone,
		// and then the history table must be empty.
		choose(HISTORY, ref, 1);
		waitFor("deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(HISTORY, ref) == null;
			}
		});
		assertTrue(db.getHistoryBookings().isEmpty());
	}

	/**
	 * The test name says the service refuses cancels for T1. After confirming, the refusal toast
	 * is awaited and the row must stay in Active as Waiting.
	 */
	@Test
	public void cancelRefusedByServiceKeepsBookingAndSaysSo() throws Exception {
		insert("T1", "Waiting", "");
		openBookings();
		choose(ACTIVE, "T1", 1);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Unable to cancel booking now, try again later."
						.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		waitForStatus(ACTIVE, "T1", "Waiting");
	}

	@Test
	public void trackingFollowsStatusDriverPositionAndAlerts() throws Exception {
		book();
		Bundle args = new Bundle();
		// This test seeds nothing else, so the first active booking is the one just booked.
		args.putSerializable("keyReviewBundle", db.getActiveBookings().get(0));
		JobTracking tracking = new JobTracking();
		tracking.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, tracking, null).addToBackStack(null).commit();
		// The first poll shows Confirmed. After 20 seconds of device time the screen must show
		// OnRoute along with a driver name.
		waitForTracking(tracking, "Confirmed");
		idleFor(20000);
		waitFor("OnRoute", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "OnRoute".equals(trackingStatus(tracking))
						&& !text(tracking.getView(), R.id.JT_dname).isEmpty();
			}
		});

		// A one-element array lets the anonymous callback hand the map back. getMapAsync delivers
		// it while the looper is idled below.
		GoogleMap[] map = new GoogleMap[1];
		top(activity, SupportMapFragment.class).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		idleFor(20000);
		waitFor("the driver on the map", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Zoom 18 is taken as the sign that the camera has moved onto the driver.
				return map[0].getCameraPosition().zoom == 18f;
			}
		});
		CameraPosition first = map[0].getCameraPosition();
		idleFor(2000);
		// After 2 more seconds the camera must be nearer the pickup, so the driver is moving
		// towards it.
		waitFor("the driver nearer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return distance(map[0].getCameraPosition()) < distance(first);
			}
		});
		assertEquals(18f, map[0].getCameraPosition().zoom, 0);
		// Runs at most 20 steps while OnRoute. Each 2-second idle must bring a new CameraPosition
		// object, compared by reference. If arrival takes longer, the Arrived assertion below
		// fails.
		for (int i = 0; i < 20 && "OnRoute".equals(trackingStatus(tracking)); i++) {
			final CameraPosition before = map[0].getCameraPosition();
			idleFor(2000);
			waitFor("the driver's reply", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return map[0].getCameraPosition() != before;
				}
			});
		}
		assertEquals("Arrived", trackingStatus(tracking));

		// Short and long idles let the later polls report PassengerOnBoard and then Completed.
		idleFor(2000);
		waitForTracking(tracking, "PassengerOnBoard");
		idleFor(20000);
		waitForTracking(tracking, "Completed");
		idleFor(20000);
		// Counts every shown dialog titled Driver Arrived over the whole run. Exactly one means
		// later polls did not raise the alert again.
		int arrived = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog
					&& "Driver Arrived".equals(String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()))) {
				arrived++;
			}
		}
		assertEquals(1, arrived);
		assertEquals("Job Completed", String.valueOf(shadowOf(latestDialog()).getTitle()));
	}

	/** Books a job with ReviewBooking's Book, opened as Home's quote opens it; returns its reference. */
	private String book() throws Exception {
		// Pickup coordinates are the class constants, so tracking distances are measured from this
		// pickup.
		BookingDetailsModel booking = new BookingDetailsModel();
		booking.setFromAddress("London Euston Station, London NW1 2RT");
		booking.setPickupLat(String.valueOf(PICKUP_LAT));
		booking.setPickupLon(String.valueOf(PICKUP_LON));
		booking.settoAddress("London Waterloo Station, London SE1 8SW");
		booking.setDropLat("51.5031");
		booking.setDropLon("-0.1132");
		booking.setCar("Saloon");
		booking.setOneWayFare("12.50");
		booking.setCusomerName("Test Rider");
		Bundle args = new Bundle();
		args.putSerializable(ReviewBooking.KEY_REVIEW_BUNDLE, booking);
		ReviewBooking review = new ReviewBooking();
		review.setArguments(args);
		// Pushed under Home's back-stack tag, so the inclusive pop below removes ReviewBooking and
		// everything added above it, including the confirmation.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, review, null)
				.addToBackStack(HomeFragment.TAG_HOME_STACK).commit();
		ShadowLooper.idleMainLooper();
		click(review, R.id.btnBook);
		waitFor("booking confirmed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, BookingConfirmed.class) != null;
			}
		});
		// The reference is read from the confirmation screen; it is the only link between this
		// booking and the list rows.
		String ref = text(top(activity, BookingConfirmed.class).getView(), R.id.txtReference);
		activity.getSupportFragmentManager().popBackStack(HomeFragment.TAG_HOME_STACK,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ShadowLooper.idleMainLooper();
		return ref;
	}

	/**
	 * Sets only reference, status and pickup date; every other field keeps the model's default.
	 */
	private void insert(String ref, String status, String date) {
		BookingDetailsModel booking = new BookingDetailsModel();
		booking.setRefrenceNo(ref);
		booking.setStatus(status);
		booking.setPickUpDate(date);
		db.insertBooking(booking);
	}

	/**
	 * Same call a drawer tap makes; the idle lets the fragment swap run.
	 */
	private void openBookings() {
		activity.onItemClick(null, null, MainActivityNew.POSITION_BOOKINGS, 0);
		ShadowLooper.idleMainLooper();
	}

	private void refresh() {
		activity.findViewById(R.id.btnRefresh).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The row of that booking in the group as the list draws it, or null. */
	private View row(int group, String ref) {
		// Returns null while the adapter is unset, which keeps callers polling. getChildView is
		// given no view to reuse, so it builds a fresh row from the adapter's current data, and
		// the tests tap that row.
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView1);
		MainBookingsAdapter adapter = (MainBookingsAdapter) list.getExpandableListAdapter();
		for (int i = 0; adapter != null && i < adapter.getChildrenCount(group); i++) {
			if (adapter.getChild(group, i).getRefrenceNo().equals(ref)) {
				return adapter.getChildView(group, i, false, null, list);
			}
		}
		return null;
	}

	private String status(int group, String ref) {
		View row = row(group, ref);
		// Null when the row is absent; it never equals an expected status, so waitForStatus keeps
		// polling.
		return row == null ? null : text(row, R.id.C_Status);
	}

	/** Runs the main looper until the booking's row in that group shows the status. */
	private void waitForStatus(final int group, final String ref, final String expected) throws Exception {
		waitFor(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(status(group, ref));
			}
		});
	}

	/** Taps the booking's row and picks an item of its dialog. */
	private void choose(int group, String ref, int item) {
		// The idle shows the row's dialog before chooseItem takes the latest one.
		row(group, ref).performClick();
		ShadowLooper.idleMainLooper();
		chooseItem(item);
	}

	private static String trackingStatus(JobTracking tracking) {
		return text(tracking.getView(), R.id.JT_jstatus);
	}

	/** Runs the main looper until the tracking screen shows the status. */
	private static void waitForTracking(final JobTracking tracking, final String expected) throws Exception {
		waitFor(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(trackingStatus(tracking));
			}
		});
	}

	private static double distance(CameraPosition position) {
		// Plain distance in degrees, enough to compare nearer with farther. For example, a camera
		// at 51.5300, -0.1337 gives 0.0018.
		return Math.hypot(position.target.latitude - PICKUP_LAT, position.target.longitude - PICKUP_LON);
	}

	private static String date(int daysAhead) {
		Calendar at = Calendar.getInstance();
		// Calendar rolls the month over, so one day after the 31st of January is the 1st of
		// February.
		at.add(Calendar.DAY_OF_MONTH, daysAhead);
		return CommonVariables.getFormattedDate(at, 2);
	}

	private static String inMinutes(int minutes) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		// Date format 2, then time format 1, joined by a space; this is the shape read from
		// txtDateTime.
		return CommonVariables.getFormattedDate(at, 2) + " " + CommonVariables.getFormattedDate(at, 1);
	}
}
