/*
 * Covers the path from a chosen journey to a stored booking. HomeFragment computes and shows the
 * mileage, and the quote button opens either AllVehicleFares or ReviewBooking, depending on the
 * saved vehicle type. ReviewBooking sends the booking, and BookingConfirmed shows the reference
 * and leads to the bookings list. journey sets both ends through HomeFragment.setResult with fixed
 * coordinates, saveSettings writes the profile straight into preferences, and quote and book chain
 * these so that tests start from a fare list or a confirmation. Server work is awaited by polling
 * with waitFor.
 */
package base.newui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.BookingsActivity;
import base.mainactivities.MainActivityNew;
import base.mainactivities.SettingsActivity;
import base.miscactivities.AllVehicleFares;
import base.miscactivities.BookingConfirmed;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscactivities.UserDetails;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Callable;

import static base.TestSupport.chooseItem;
import static base.TestSupport.click;
import static base.TestSupport.idleFor;
import static base.TestSupport.latestDialog;
import static base.TestSupport.screenText;
import static base.TestSupport.startMain;
import static base.TestSupport.startMainController;
import static base.TestSupport.text;
import static base.TestSupport.top;
import static base.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route and mileage, the quote, the fare list, review and book, and the booking confirmed,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuoteAndBookTest {

	private static final String PICKUP = "Downing Street, London SW1A 2AA";
	private static final String DROPOFF = "Heathrow Airport, Hounslow TW6 1AP";
	/**
	 * Latitude and longitude pairs for the two ends; they also feed Location.distanceBetween as
	 * the straight-line yardstick for the mileage.
	 */
	private static final double[] FROM = { 51.503396, -0.127640 };
	private static final double[] TO = { 51.470020, -0.454295 };

	@Test
	public void routeShowsTheMileageAndKeepsTheMiles() throws Exception {
		MainActivityNew activity = startMain();
		HomeFragment home = journey(activity);

		String shown = screenText(home.getView().findViewById(R.id.containerMilage));
		// The mileage is shown with exactly one decimal, and the same string must be what getMiles
		// returns for KEY_Miles.
		Matcher m = Pattern.compile("Your journey is (\\d+\\.\\d) miles\\.").matcher(shown);
		assertTrue(shown, m.find());
		assertEquals(m.group(1), MainActivityNew.getMiles("KEY_Miles", activity));
		float[] metres = new float[1];
		Location.distanceBetween(FROM[0], FROM[1], TO[0], TO[1], metres);
		// Metres are converted at 1609.344 per mile, and the shown mileage must lie within 0.2
		// miles of that straight-line distance.
		assertEquals(metres[0] / 1609.344, Double.parseDouble(m.group(1)), 0.2);
	}

	@Test
	@Config(shadows = HomeAddressTest.PlaceGeocoder.class)
	public void removingTheDropoffClearsTheMileageAndZeroCoordinatesSendThePostcode() throws Exception {
		MainActivityNew activity = startMain();
		HomeFragment home = journey(activity);

		// Cancelling the dropoff removes MilageFragment and leaves the mileage container empty.
		click(home, R.id.btnCancelFinalDestination);
		assertNull(top(activity, MilageFragment.class));
		assertEquals("", screenText(home.getView().findViewById(R.id.containerMilage)));

		// Only the service knows this place and the geocoder finds nothing, so it has no coordinates.
		click(home, R.id.header_addresses_dropoff);
		chooseItem(0);
		NewBookingDetails search = top(activity, NewBookingDetails.class);
		((EditText) search.getView().findViewById(R.id.txtSearch)).setText("canada");
		idleFor(1000);
		ListView rows = (ListView) search.getView().findViewById(R.id.listViewAddresses);
		waitFor("the service's address", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		rows.performItemClick(null, 0, 0);
		waitFor("door dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, DoorNo.class) != null;
			}
		});
		// Saving the door dialog with its field empty shows the address with no prefix.
		click(top(activity, DoorNo.class), R.id.btnSave);
		assertEquals("1 Canada Square, London E14 5AB", text(home.getView(), R.id.txtFinalDestination));

		// The mileage still appears even though this dropoff has zero coordinates, and its
		// distance must match the known point of that address within 0.1 miles.
		waitFor("mileage", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, MilageFragment.class) != null;
			}
		});
		String shown = screenText(home.getView().findViewById(R.id.containerMilage));
		Matcher m = Pattern.compile("Your journey is (\\d+\\.\\d) miles\\.").matcher(shown);
		assertTrue(shown, m.find());
		float[] metres = new float[1];
		Location.distanceBetween(FROM[0], FROM[1], 51.5049, -0.0195, metres);
		assertEquals(metres[0] / 1609.344, Double.parseDouble(m.group(1)), 0.1);
	}

	@Test
	public void quoteForAnyVehicleListsEveryVehicleWithFaresFromTheMiles() throws Exception {
		MainActivityNew activity = startMain();
		// With Any Vehicle Type saved, the quote lists every vehicle instead of opening the
		// review.
		saveSettings(activity, "Any Vehicle Type");
		HomeFragment home = journey(activity);
		// The miles are read before quoting because the fares below are derived from them.
		double miles = Double.parseDouble(MainActivityNew.getMiles("KEY_Miles", activity));
		click(home, R.id.imgGetQuote);
		waitFor("fares", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, AllVehicleFares.class) != null;
			}
		});

		ListView list = (ListView) top(activity, AllVehicleFares.class).getView().findViewById(R.id.listAvailableVehicle);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(text(row, R.id.txtCarName));
			// substring(2) drops the pound sign and space that the fare text begins with; the
			// return fare must be exactly twice the single at two decimals, so a single of 21.50
			// gives 43.00.
			double single = Double.parseDouble(text(row, R.id.txtOneWayFare).substring(2));
			assertEquals(text(row, R.id.txtReturnFare), String.format(Locale.US, "\u00a3 %.2f", 2 * single));
		}
		assertArrayEquals(new String[] { "Saloon", "Estate", "MPV", "8 Seater", "Executive" }, names.toArray());
		View saloon = list.getAdapter().getView(0, null, list);
		// The Saloon single is 3.50 plus 1.80 per mile: for 10.0 miles that is 3.50 + 18.00 =
		// 21.50.
		assertEquals(String.format(Locale.US, "\u00a3 %.2f", 3.50 + 1.80 * miles), text(saloon, R.id.txtOneWayFare));
		assertEquals("4 Passengers", text(saloon, R.id.txtPassengers));
	}

	@Test
	public void quoteNeedsBothAddressesAndANameAndReviewsASetVehicle() throws Exception {
		MainActivityNew activity = startMain();
		// With no addresses set, the quote is refused with a toast.
		click(top(activity, HomeFragment.class), R.id.imgGetQuote);
		assertEquals("Please select pickup and dropoff points", ShadowToast.getTextOfLatestToast());

		// With both addresses but no saved name, the quote opens settings, and its user form
		// appears after idling.
		click(journey(activity), R.id.imgGetQuote);
		assertNotNull(top(activity, SettingsActivity.class));
		idleFor(300);
		assertNotNull("user form", top(activity, UserDetails.class));

		saveSettings(activity, "MPV");
		// Home is shown anew, so the test waits again for the mileage before quoting; the pickup
		// with its door survives the trip to settings.
		activity.onItemClick(null, null, MainActivityNew.POSITION_HOME, 0);
		HomeFragment home = top(activity, HomeFragment.class);
		assertEquals("10 " + PICKUP, text(home.getView(), R.id.txtPickupAddress));
		waitFor("mileage", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, MilageFragment.class) != null;
			}
		});
		// With a specific vehicle saved, the quote skips the fare list and opens the review with a
		// one-way fare.
		click(home, R.id.imgGetQuote);
		waitFor("review", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, ReviewBooking.class) != null;
			}
		});
		View review = top(activity, ReviewBooking.class).getView();
		assertEquals("MPV", text(review, R.id.txtCar));
		assertEquals("One Way Fare", text(review, R.id.txtFareLabel));
		assertNull(top(activity, AllVehicleFares.class));
	}

	@Test
	public void quoteWithoutFaresSaysSoAndKeepsTheForm() throws Exception {
		MainActivityNew activity = startMain();
		saveSettings(activity, "Any Vehicle Type");
		HomeFragment home = top(activity, HomeFragment.class);
		choose(home, R.id.header_addresses_pickup, "10", PICKUP, FROM[0], FROM[1]);
		// Neither coordinates nor a postcode: no route, so no miles, and the fares server says so.
		choose(home, R.id.header_addresses_dropoff, "", "Nowhere Lane", 0, 0);
		// The server's error reaches the toast; the fare list never opens, and the pickup is kept.
		click(home, R.id.imgGetQuote);
		waitFor("the server's text", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Unable to retrieve data from server.\nError: Mileage unknown".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(top(activity, AllVehicleFares.class));
		assertEquals("10 " + PICKUP, text(home.getView(), R.id.txtPickupAddress));
	}

	@Test
	public void fareListBooksTheChosenCarWithItsReturnOrSingleFare() throws Exception {
		// An empty vehicle type leads to the fare list, which the lookups below need.
		MainActivityNew activity = quote("");
		ListView list = (ListView) top(activity, AllVehicleFares.class).getView().findViewById(R.id.listAvailableVehicle);
		ListAdapter adapter = list.getAdapter();

		// Row 1 is the Estate, as the order checked in the other test shows; choosing return
		// before booking carries the return fare to the review.
		View estate = adapter.getView(1, null, list);
		estate.findViewById(R.id.rdoReturn).performClick();
		estate.findViewById(R.id.btnBookNow).performClick();
		View review = top(activity, ReviewBooking.class).getView();
		assertEquals("Estate", text(review, R.id.txtCar));
		assertEquals("Return Fare", text(review, R.id.txtFareLabel));
		assertEquals(text(estate, R.id.txtReturnFare), text(review, R.id.txtFare));

		// Back removes the review and leaves the fare list in place.
		click(top(activity, ReviewBooking.class), R.id.imgBack);
		assertNull(top(activity, ReviewBooking.class));
		// A row scrolled into the Estate's view shows its own choice.
		assertTrue(((RadioButton) adapter.getView(0, estate, list).findViewById(R.id.rdoOneWay)).isChecked());
		// The MPV row keeps its default one-way choice, so its single fare is carried over.
		View mpv = adapter.getView(2, null, list);
		mpv.findViewById(R.id.btnBookNow).performClick();
		review = top(activity, ReviewBooking.class).getView();
		assertEquals("MPV", text(review, R.id.txtCar));
		assertEquals("One Way Fare", text(review, R.id.txtFareLabel));
		assertEquals(text(mpv, R.id.txtOneWayFare), text(review, R.id.txtFare));
	}

	@Test
	public void bookSendsTheBookingStoresItAndConfirmsTheReference() throws Exception {
		MainActivityNew activity = quote("Saloon");
		String ref = book(activity);

		View confirmed = top(activity, BookingConfirmed.class).getView();
		assertEquals("Waiting", text(confirmed, R.id.txtStatus));
		// The loop keeps the last active booking with the shown reference, which must exist and
		// carry the journey's car and addresses.
		BookingDetailsModel stored = null;
		for (BookingDetailsModel b : new DatabaseOperations(new DatabaseHelper(activity)).getActiveBookings()) {
			if (b.getRefrenceNo().equals(ref)) {
				stored = b;
			}
		}
		assertNotNull(stored);
		assertEquals("Saloon", stored.getCar());
		assertEquals(PICKUP, stored.getFromAddress());
		assertEquals(DROPOFF, stored.gettoAddress());
		assertEquals(1, stored.getJournyType());
	}

	@Test
	public void reviewOnlyHasNoBookReverseSwapsTheEndsAndARefusalKeepsTheScreen() throws Exception {
		MainActivityNew activity = startMain();
		BookingDetailsModel booking = new BookingDetailsModel();
		booking.setFromAddress(PICKUP);
		booking.setFromAddressDoorNO("10");
		booking.settoAddress(DROPOFF);
		booking.setCar("Saloon");
		booking.setOneWayFare("29.50");

		// Review-only mode hides the Book button.
		View review = review(activity, booking, true, false).getView();
		assertEquals(View.GONE, review.findViewById(R.id.btnBook).getVisibility());

		// Reverse swaps the ends: the dropoff becomes the pickup, and the pickup with its door
		// becomes the dropoff.
		review = review(activity, booking, false, true).getView();
		assertEquals(View.VISIBLE, review.findViewById(R.id.btnBook).getVisibility());
		assertEquals(DROPOFF, text(review, R.id.txtPickup));
		assertEquals("10 " + PICKUP, text(review, R.id.txtDropoff));

		// An empty dropoff makes the booking fail: the toast starts with Booking not saved, the
		// review stays on top and nothing is stored.
		booking.settoAddress("");
		ReviewBooking refused = review(activity, booking, false, false);
		click(refused, R.id.btnBook);
		waitFor("refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Booking not saved: "));
		assertEquals(refused, top(activity, ReviewBooking.class));
		assertNull(top(activity, BookingConfirmed.class));
		assertTrue(new DatabaseOperations(new DatabaseHelper(activity)).getActiveBookings().isEmpty());
	}

	@Test
	public void confirmationOutlivesARecreation() throws Exception {
		// The controller is kept so the activity can be recreated; the confirmation must come back
		// with the same reference.
		ActivityController<MainActivityNew> controller = startMainController();
		BookingDetailsModel booking = new BookingDetailsModel();
		booking.setFromAddress(PICKUP);
		booking.settoAddress(DROPOFF);
		booking.setCar("Saloon");
		review(controller.get(), booking, false, false);
		String ref = book(controller.get());

		MainActivityNew recreated = controller.recreate().get();
		assertEquals(ref, text(top(recreated, BookingConfirmed.class).getView(), R.id.txtReference));
	}

	@Test
	public void confirmedHomeButtonOpensTheBookingsList() throws Exception {
		MainActivityNew activity = quote("Saloon");
		String ref = book(activity);

		// Home on the confirmation restarts MainActivityNew with bookingConfirmed set to true;
		// built from that intent, it shows BookingsActivity instead of Home.
		click(top(activity, BookingConfirmed.class), R.id.bookingSavedSuccessButn);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("bookingConfirmed", false));

		ActivityController<MainActivityNew> main = Robolectric.buildActivity(MainActivityNew.class, next).setup();
		BookingsActivity bookings = top(main.get(), BookingsActivity.class);
		assertNotNull(bookings);
		assertNull(top(main.get(), HomeFragment.class));
		DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(activity));
		// The first active booking's status is polled until it leaves Waiting; then the first
		// child in the list must be the booking just made.
		waitFor("the status from the stand-in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !"Waiting".equals(db.getActiveBookings().get(0).getStatus());
			}
		});
		ExpandableListView list = (ExpandableListView) bookings.getView().findViewById(R.id.expandableListView1);
		assertEquals(ref, ((BookingDetailsModel) list.getExpandableListAdapter().getChild(0, 0)).getRefrenceNo());
		// The second activity is torn down explicitly because this test built it itself.
		main.pause().stop().destroy();
	}

	/**
	 * Sets an address without the search screens: the header's menu dialog is dismissed, and the
	 * extras setResult reads are passed as result, lat, lon and keyDoorNumber, with the
	 * coordinates as strings; the short idle lets the fragment apply them.
	 */
	private static void choose(HomeFragment home, int header, String door, String address, double lat, double lon) {
		click(home, header);
		latestDialog().dismiss();
		home.setResult(new Intent().putExtra("result", address).putExtra("lat", lat + "")
				.putExtra("lon", lon + "").putExtra("keyDoorNumber", door));
		idleFor(10);
	}

	/** Home with pickup and dropoff chosen and the mileage shown. */
	private static HomeFragment journey(MainActivityNew activity) throws Exception {
		HomeFragment home = top(activity, HomeFragment.class);
		choose(home, R.id.header_addresses_pickup, "10", PICKUP, FROM[0], FROM[1]);
		choose(home, R.id.header_addresses_dropoff, "", DROPOFF, TO[0], TO[1]);
		waitFor("mileage", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, MilageFragment.class) != null;
			}
		});
		return home;
	}

	/**
	 * Writes a complete profile straight into preferences so that quoting skips the user form; the
	 * vehicle type decides whether the quote lists fares or goes to review.
	 */
	private static void saveSettings(MainActivityNew activity, String vehicle) {
		SettingsModel settings = new SettingsModel();
		settings.setName("Ann Lee");
		settings.setMobile("07700900123");
		settings.setEmail("ann@mail.test");
		settings.setVehicleType(vehicle);
		new SharedPrefrenceHelper(activity).putSettingModel(settings);
	}

	/** Home's quote for a journey, waited for until its screen shows. */
	private static MainActivityNew quote(String vehicle) throws Exception {
		MainActivityNew activity = startMain();
		saveSettings(activity, vehicle);
		click(journey(activity), R.id.imgGetQuote);
		waitFor("quote", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either screen counts, since the saved vehicle type picks which one opens.
				return top(activity, AllVehicleFares.class) != null || top(activity, ReviewBooking.class) != null;
			}
		});
		return activity;
	}

	/** Books from the review screen and returns the reference BookingConfirmed shows. */
	private static String book(MainActivityNew activity) throws Exception {
		click(top(activity, ReviewBooking.class), R.id.btnBook);
		waitFor("confirmation", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, BookingConfirmed.class) != null;
			}
		});
		String ref = text(top(activity, BookingConfirmed.class).getView(), R.id.txtReference);
		// The reference must consist of digits only.
		assertTrue(ref, ref.matches("\\d+"));
		return ref;
	}

	/**
	 * Adds a ReviewBooking directly to the back stack with the given booking and flags, and runs
	 * the transaction at once so its view exists on return.
	 */
	private static ReviewBooking review(MainActivityNew activity, BookingDetailsModel booking, boolean reviewOnly, boolean reverse) {
		ReviewBooking review = new ReviewBooking();
		Bundle args = new Bundle();
		args.putSerializable(ReviewBooking.KEY_REVIEW_BUNDLE, booking);
		args.putBoolean(ReviewBooking.KEY_REVIEW_ONLY, reviewOnly);
		args.putBoolean(ReviewBooking.KEY_REVERSE_BOOKING, reverse);
		review.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, review).addToBackStack(null).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return review;
	}
}
