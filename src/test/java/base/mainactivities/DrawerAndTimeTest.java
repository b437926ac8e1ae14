/*
 * Tests the navigation drawer and the pickup-time dialog with a paused looper. Drawer rows are
 * triggered by calling the activity's onItemClick with a position constant, and settle() plays the
 * drawer's slide to its end. The chosen pickup time is read back from a freshly built drawer row.
 * In one test it is also read from the ReviewBooking that Home's quote opens, and the two strings
 * must match.
 */
package base.mainactivities;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import base.CommonVariables;
import base.miscactivities.NewBookingDetails;
import base.miscactivities.PickupDateTime;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment;
import base.newui.ReviewBooking;

import com.google.android.gms.maps.SupportMapFragment;
import com.raldanix.kingscars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static base.TestSupport.*;
import static org.junit.Assert.*;

/**
 * The drawer (menu button and rows) and the pickup time (ASAP, Done and its
 * 10-minute rule) as the drawer row, Home and its quote show it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DrawerAndTimeTest {

	/**
	 * Each test starts its own activity. row, content, drawerRow and pickStation read it from this
	 * field.
	 */
	private MainActivityNew activity;

	/**
	 * The menu button opens and then closes the drawer. Picking Bookings closes it and swaps the
	 * content, and each later row replaces what content_frame holds.
	 */
	@Test
	public void menuButtonTogglesDrawerAndRowsOpenScreens() throws Exception {
		activity = startMain();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		click(top(activity, HomeFragment.class), R.id.menu_btn);
		// Plays the slide animation to its end before the drawer state is asserted.
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		click(top(activity, HomeFragment.class), R.id.menu_btn);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		click(top(activity, HomeFragment.class), R.id.menu_btn);
		settle(drawer);
		row(MainActivityNew.POSITION_BOOKINGS);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertTrue(content() instanceof BookingsActivity);
		row(MainActivityNew.POSITION_FAVOURITES);
		assertTrue(content() instanceof FavouritiesActivity);
		row(MainActivityNew.POSITION_SETTINGS);
		assertTrue(content() instanceof SettingsActivity);
		row(MainActivityNew.POSITION_HOME);
		assertTrue(content() instanceof HomeFragment);
		// Settings was left before its user form was due, and Home, opened twice, holds one map.
		idleFor(300);
		assertEquals(1, count(activity, SupportMapFragment.class));
		row(MainActivityNew.POSITION_PICKUP_TIME);
		// The Pickup Time row opens PickupDateTime as a dialog fragment rather than replacing the
		// content.
		assertTrue(top(activity, PickupDateTime.class).getDialog().isShowing());
	}

	/**
	 * Settings are stored after start and before the quote, which reads name and vehicle. ASAP
	 * must set the time 10 minutes ahead, computed before and after the tap in case a minute
	 * boundary falls between them.
	 */
	@Test
	public void asapSetsHomeTimeDrawerRowAndQuote() throws Exception {
		SettingsModel settings = new SettingsModel();
		settings.setName("Test Rider");
		settings.setVehicleType("Saloon");
		activity = startMain();
		new SharedPrefrenceHelper(activity).putSettingModel(settings);
		row(MainActivityNew.POSITION_PICKUP_TIME);
		String before = format(10);
		top(activity, PickupDateTime.class).getView().findViewById(R.id.btnASAP).performClick();
		String after = format(10);
		ShadowLooper.idleMainLooper();
		// Removes the label so only the time string is compared.
		String time = drawerRow().replace("Pickup Time: ", "");
		assertTrue(time, time.equals(before) || time.equals(after));
		assertNull(top(activity, PickupDateTime.class));

		HomeFragment home = top(activity, HomeFragment.class);
		pickStation(home, R.id.header_addresses_pickup, 0);
		pickStation(home, R.id.header_addresses_dropoff, 5);
		// The quote needs the mileage between the two stations, so the test waits until KEY_Miles
		// is non-empty.
		waitFor("mileage", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MainActivityNew.getMiles("KEY_Miles", activity).isEmpty();
			}
		});
		click(home, R.id.imgGetQuote);
		waitFor("review", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, ReviewBooking.class) != null;
			}
		});
		// The review screen must show exactly the time the drawer row shows.
		assertEquals(time, text(top(activity, ReviewBooking.class).getView(), R.id.txtDateTime));
	}

	/**
	 * Settings is opened first so the test can show that Done returns to Home. 9 minutes ahead is
	 * refused with a toast, the dialog stays and the row still says ASAP. 12 minutes ahead is
	 * accepted and the dialog closes.
	 */
	@Test
	public void doneNeedsTenMinutesAheadAndShowsHome() throws Exception {
		activity = startMain();
		row(MainActivityNew.POSITION_SETTINGS);
		row(MainActivityNew.POSITION_PICKUP_TIME);
		PickupDateTime dialog = top(activity, PickupDateTime.class);
		done(dialog, 9);
		assertEquals("Please Select Date and time 10 minutes from now", ShadowToast.getTextOfLatestToast());
		assertNotNull(top(activity, PickupDateTime.class));
		assertEquals("Pickup Time: ASAP", drawerRow());

		String chosen = done(dialog, 12);
		assertNull(top(activity, PickupDateTime.class));
		assertTrue(content() instanceof HomeFragment);
		assertEquals("Pickup Time: " + chosen, drawerRow());
	}

	/**
	 * Calls the drawer's item handler with no parent or view, then idles so the resulting fragment
	 * change runs.
	 */
	private void row(int position) {
		activity.onItemClick(null, null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	private Fragment content() {
		// Commits still pending would otherwise leave the previous fragment in content_frame.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private String drawerRow() {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// Builds a new row view from the adapter, so the text is current even when the drawer is
		// closed.
		return text(list.getAdapter().getView(MainActivityNew.POSITION_PICKUP_TIME, null, list), R.id.item);
	}

	/**
	 * Item 2 of the header's dialog opens the address list. The station index chooses the row to
	 * tap.
	 */
	private void pickStation(HomeFragment home, int header, int station) {
		click(home, header);
		chooseItem(2);
		ListView list = (ListView) top(activity, NewBookingDetails.class).getView().findViewById(R.id.listViewAddresses);
		list.performItemClick(null, station, 0);
		ShadowLooper.idleMainLooper();
	}

	private static void settle(DrawerLayout drawer) {
		// 60 steps of 20 ms give 1.2 seconds of device time. computeScroll advances the drawer's
		// scroller at each step.
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			idleFor(20);
		}
	}

	private static String format(int minutesAhead) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutesAhead);
		return CommonVariables.getFormattedDate(at, 2) + " " + CommonVariables.getFormattedDate(at, 1);
	}

	/**
	 * Puts now plus the given minutes into both pickers and presses Done. It returns that moment
	 * in the display format, e.g. 12 minutes gives the string the drawer row must then show.
	 */
	private static String done(PickupDateTime dialog, int minutesAhead) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutesAhead);
		View view = dialog.getView();
		((DatePicker) view.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR),
				at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) view.findViewById(R.id.timePicker);
		time.setHour(at.get(Calendar.HOUR_OF_DAY));
		time.setMinute(at.get(Calendar.MINUTE));
		view.findViewById(R.id.btnDone).performClick();
		ShadowLooper.idleMainLooper();
		return CommonVariables.getFormattedDate(at, 2) + " " + CommonVariables.getFormattedDate(at, 1);
	}
}
