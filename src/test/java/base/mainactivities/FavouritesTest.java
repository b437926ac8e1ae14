/*
 * Tests both Favourites tabs with a paused looper. Addresses are added through the search screen
 * and then the door-number screen, and are checked both in the database and in the address page's
 * list. Favourite bookings are seeded straight into the database and read through the booking
 * page's adapter rows. Each row's dialog offers view, book again and remove as items 0 to 2.
 * Another test checks that reopening Favourites and recreating the activity still leave one
 * working address page.
 */
package base.mainactivities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import base.TestSupport;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.LocAndField;
import base.newui.ReviewBooking;

import com.raldanix.kingscars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static base.TestSupport.chooseItem;
import static base.TestSupport.click;
import static base.TestSupport.idleFor;
import static base.TestSupport.text;
import static base.TestSupport.top;
import static base.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Favourites: addresses added through the search screen, listed and removed;
 * favourite bookings listed, viewed, booked again and removed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FavouritesTest {

	/**
	 * Expected as the stored field and the list text after search. It is also the pickup of the
	 * seeded favourite bookings.
	 */
	private static final String ADDRESS = "221B Baker Street, London NW1 6XE";

	/**
	 * The search for "baker s" must return this address as its first result. Exactly one record is
	 * stored, holding the address and door number 12.
	 */
	@Test
	public void addressAddedThroughSearchIsListedStoredAndRemoved() throws Exception {
		MainActivityNew activity = TestSupport.startMain();
		activity.onItemClick(null, null, MainActivityNew.POSITION_FAVOURITES, 0);
		idleFor(100);
		addThroughSearch(activity);

		final DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(activity));
		List<LocAndField> stored = db.getFavAdress();
		assertEquals(1, stored.size());
		assertEquals(ADDRESS, stored.get(0).getField());
		assertEquals("12", stored.get(0).getDoorNo());
		ListView list = (ListView) top(activity, FavouritiesActivity.FavouriteAddressFragment.class).getView();
		assertEquals(1, list.getAdapter().getCount());
		TextView item = (TextView) row(list, 0);
		assertEquals(ADDRESS, item.getText().toString());

		// A tap asks for confirmation. The positive button must empty both the list's adapter and
		// the table.
		item.performClick();
		TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(db.getFavAdress().isEmpty());
	}

	/**
	 * Favourites, Home, Favourites must leave one address page, not two. After recreate, an
	 * address added on the new activity must appear in the new page's list.
	 */
	@Test
	public void pagesGoWithTheScreenAndAnAddressAddedAfterARecreationIsListed() throws Exception {
		ActivityController<MainActivityNew> controller = TestSupport.startMainController();
		MainActivityNew activity = controller.get();
		for (int position : new int[] { MainActivityNew.POSITION_FAVOURITES, MainActivityNew.POSITION_HOME,
				MainActivityNew.POSITION_FAVOURITES }) {
			activity.onItemClick(null, null, position, 0);
			idleFor(100);
		}
		// Child fragments are counted too, so a page left inside an old Favourites would show up
		// here.
		assertEquals(1, TestSupport.count(activity, FavouritiesActivity.FavouriteAddressFragment.class));

		// recreate gives a new activity instance, and the old reference is replaced with it.
		activity = controller.recreate().get();
		idleFor(100);
		addThroughSearch(activity);
		ListView list = (ListView) top(activity, FavouritiesActivity.FavouriteAddressFragment.class).getView();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void favouriteBookingIsListedViewedBookedAgainAndRemoved() throws Exception {
		MainActivityNew activity = TestSupport.startMain();
		DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(activity));
		// Positional fields. With "1" in sixth place the tests expect the 12.50 fare, and with "2"
		// (in returnFavouriteShowsItsReturnFare) the 25.00 fare.
		db.insertFavourites("70001", "", "", "", "", "1", "", "", "", "", ADDRESS,
				"10 Downing Street, London SW1A 2AA", "Ann", "07123456789", "", "Estate", "a@b.c",
				"Waiting", "12.50", "25.00", "Address", "Address", "51.5034", "-0.1276", "51.5238",
				"-0.1586", new ArrayList<String>(), "Cash");
		activity.onItemClick(null, null, MainActivityNew.POSITION_FAVOURITES, 0);
		idleFor(100);
		// Switches to the bookings tab. The 500 ms idle lets its page load before it is looked up.
		click(top(activity, FavouritiesActivity.class), R.id.txtTabFavouriteBookings);
		idleFor(500);

		ListView list = (ListView) top(activity, FavouritiesActivity.FavouriteBookingFragment.class).getView();
		View item = row(list, 0);
		assertEquals("Estate", text(item, R.id.txtCarName));
		// The fare is prefixed with the pound sign, U+00A3.
		assertEquals("\u00A312.50", text(item, R.id.txtFares));
		assertEquals(ADDRESS, text(item, R.id.txtPickupAddress));
		assertEquals("10 Downing Street, London SW1A 2AA", text(item, R.id.txtDropoff));

		// The same row view is reused for each action. Item 0 is view-only, so Book is hidden.
		item.performClick();
		chooseItem(0);
		ReviewBooking review = top(activity, ReviewBooking.class);
		assertEquals("Estate", text(review.getView(), R.id.txtCar));
		assertEquals(View.GONE, review.getView().findViewById(R.id.btnBook).getVisibility());
		click(review, R.id.imgBack);
		assertNull(top(activity, ReviewBooking.class));

		item.performClick();
		// Item 1 books again, so Book must be visible.
		chooseItem(1);
		review = top(activity, ReviewBooking.class);
		assertEquals(View.VISIBLE, review.getView().findViewById(R.id.btnBook).getVisibility());
		click(review, R.id.imgBack);

		item.performClick();
		// Item 2 removes the favourite from the live adapter and from the table.
		chooseItem(2);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(db.getFavouriteBookings().isEmpty());
	}

	@Test
	public void returnFavouriteShowsItsReturnFare() {
		MainActivityNew activity = TestSupport.startMain();
		new DatabaseOperations(new DatabaseHelper(activity)).insertFavourites("70002", "", "", "", "",
				"2", "", "", "", "", ADDRESS, "10 Downing Street, London SW1A 2AA", "", "", "", "MPV",
				"", "", "12.50", "25.00", "", "", "", "", "", "", null, "Cash");
		activity.onItemClick(null, null, MainActivityNew.POSITION_FAVOURITES, 0);
		idleFor(100);
		click(top(activity, FavouritiesActivity.class), R.id.txtTabFavouriteBookings);
		idleFor(500);

		ListView list = (ListView) top(activity, FavouritiesActivity.FavouriteBookingFragment.class).getView();
		assertEquals("\u00A325.00", text(row(list, 0), R.id.txtFares));
	}

	/** Adds the address with door number 12 through the Favourites screen's search. */
	private static void addThroughSearch(MainActivityNew activity) throws Exception {
		// btnAdd opens the search screen as a new fragment.
		click(top(activity, FavouritiesActivity.class), R.id.btnAdd);
		NewBookingDetails search = top(activity, NewBookingDetails.class);
		((TextView) search.getView().findViewById(R.id.txtSearch)).setText("baker s");
		// One second of device time lets any delayed search start; results are then polled until
		// the list has rows.
		idleFor(1000);
		final ListView results = (ListView) search.getView().findViewById(R.id.listViewAddresses);
		waitFor("search results", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.getAdapter().getCount() > 0;
			}
		});
		// Passes a row built from the adapter so the list's item listener gets a real view.
		results.performItemClick(row(results, 0), 0, 0);
		idleFor(100);
		DoorNo door = top(activity, DoorNo.class);
		((TextView) door.getView().findViewById(R.id.txtDoorNo)).setText("12");
		click(door, R.id.btnSave);
		idleFor(100);

		// Save must close the search screen as well as the door-number screen.
		assertNull(top(activity, NewBookingDetails.class));
	}

	private static View row(ListView list, int position) {
		// Builds a fresh view with nothing to reuse, so it shows the adapter's current data at
		// that position.
		return list.getAdapter().getView(position, null, list);
	}
}
