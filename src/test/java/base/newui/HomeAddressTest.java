/*
 * Exercises the ways HomeFragment gets pickup, dropoff and via addresses: the search screen,
 * preset airport and station lists, saved favourites, the map centre and the device's last known
 * location. A fixed GPS fix is set before each start, and PlaceGeocoder replaces the platform
 * geocoder. The geocoder answers every reverse lookup with whatever sPlace holds, so a test sets
 * the place name it wants before letting the map settle. Most paths end in the DoorNo dialog, and
 * the helpers read the result back from the address fields' text and the AddressModel kept as
 * their tag.
 */
package base.newui;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscactivities.DoorNo;
import base.miscactivities.FlightNo;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.AddressModel;
import base.miscutilities.LocAndField;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.raldanix.kingscars.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static base.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's addresses: by search, airport, station and favourites, from the map centre and the
 * current location, and via points.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = HomeAddressTest.PlaceGeocoder.class)
public class HomeAddressTest {

	/**
	 * The geocoder the app creates itself: any point is the place named in {@link #sPlace}, and no
	 * name is found.
	 * Robolectric's own shadow keeps its answers per Geocoder object, out of a test's reach.
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Volatile so a value written by the test thread is seen by whichever thread runs the
		 * lookup; null gives an empty list.
		 */
		static volatile String sPlace;

		@Implementation
		protected static boolean isPresent() {
			// Claims a geocoder is present, so code that checks isPresent goes on to geocode.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			List<Address> list = new ArrayList<>();
			// At most one address, whatever max is, placed at the very coordinates asked for;
			// currentLocationFillsPickup relies on this to compare the stored latitude with the
			// fix.
			if (sPlace != null) {
				Address address = new Address(Locale.UK);
				address.setAddressLine(0, sPlace);
				address.setLatitude(lat);
				address.setLongitude(lon);
				list.add(address);
			}
			return list;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Lookups by name always find nothing, so named places come only from the app's own
			// lists or service.
			return new ArrayList<>();
		}
	}

	private MainActivityNew activity;
	private HomeFragment home;

	@Before
	public void start() {
		// Cleared before and after each test because the static field outlives the test instance.
		PlaceGeocoder.sPlace = null;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5034);
		here.setLongitude(-0.1276);
		// The last known GPS location is set on the shadow LocationManager before startMain, so it
		// is in place when Home starts.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		activity = startMain();
		home = top(activity, HomeFragment.class);
	}

	@After
	public void finish() {
		PlaceGeocoder.sPlace = null;
	}

	@Test
	public void searchedAddressWithDoorNumberBecomesPickup() throws Exception {
		// Item 0 of the pickup header's menu opens the search screen.
		choose(R.id.header_addresses_pickup, 0);
		NewBookingDetails search = top(activity, NewBookingDetails.class);
		((EditText) search.getView().findViewById(R.id.txtSearch)).setText("bak");
		// Idles long enough for the search to start after typing; the results arrive later, hence
		// waitFor.
		idleFor(1000);
		waitFor("search results", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows() == 1;
			}
		});
		pickRow(0);
		// The door number entered is placed before the chosen address, separated by a space.
		door("Flat 2");

		assertEquals("Flat 2 221B Baker Street, London NW1 6XE", pickup());
		assertNull(top(activity, NewBookingDetails.class));
	}

	@Test
	public void searchFollowsTextTypedWhileOneRuns() throws Exception {
		// Every search task is captured instead of run, so the test decides when each one
		// finishes.
		final List<Runnable> searches = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable search) {
				searches.add(search);
			}
		});
		choose(R.id.header_addresses_pickup, 0);
		EditText box = (EditText) top(activity, NewBookingDetails.class).getView().findViewById(R.id.txtSearch);
		box.setText("bak");
		idleFor(1000);
		box.setText("downing");
		idleFor(1000);
		// The first search ends only now, and then the text typed meanwhile is searched.
		for (int round = 0; round < 2; round++) {
			// The queue is copied before running because a finishing search can queue another,
			// which must wait for the next round.
			List<Runnable> due = new ArrayList<>(searches);
			searches.clear();
			for (Runnable search : due) {
				search.run();
			}
			idleFor(1000);
		}
		ListView list = (ListView) top(activity, NewBookingDetails.class).getView().findViewById(R.id.listViewAddresses);
		// The list holds the result for the later text, not for the first.
		assertEquals("10 Downing Street, London SW1A 2AA", ((LocAndField) list.getAdapter().getItem(0)).getField());
	}

	@Test
	public void airportsStationsFavouritesAndPickupFirst() throws Exception {
		click(home, R.id.header_addresses_dropoff);
		// Dropoff before pickup is refused with a toast.
		assertEquals("Please set pickup address first.", ShadowToast.getTextOfLatestToast());

		// Item 4 is favourites; with none saved, a dialog with that title appears instead of a
		// list.
		choose(R.id.header_addresses_pickup, 4);
		assertEquals("No Favourite Address Found", shadowOf(latestDialog()).getTitle());
		latestDialog().dismiss();

		// Item 1 lists airports; an airport pick opens FlightNo, whose flight number prefixes the
		// address while its coming-from text and the Airport type go into the field's tag.
		choose(R.id.header_addresses_pickup, 1);
		pickRow(0);
		FlightNo flight = top(activity, FlightNo.class);
		((EditText) flight.getView().findViewById(R.id.txtFlightNumber)).setText("BA123");
		((EditText) flight.getView().findViewById(R.id.txtAddress)).setText("Madrid");
		click(flight, R.id.btnSave);
		assertEquals("BA123 London Heathrow Airport Terminal 2, Hounslow TW6 1EW", pickup());
		assertEquals("Airport", tag(R.id.txtPickupAddress).type);
		assertEquals("Madrid", tag(R.id.txtPickupAddress).comingfrom);

		// Item 2 lists stations: the full list first, then typed text narrows it to one row.
		choose(R.id.header_addresses_dropoff, 2);
		assertTrue(rows() > 1);
		NewBookingDetails stations = top(activity, NewBookingDetails.class);
		((EditText) stations.getView().findViewById(R.id.txtSearch)).setText("Padd");
		idleFor(1000);
		waitFor("station search", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows() == 1;
			}
		});
		pickRow(0);
		assertEquals("London Paddington Station, London W2 1HQ", dropoff());

		// A favourite saved with its own door number is shown with that number in front, with no
		// door step called, and is typed Address.
		new DatabaseOperations(new DatabaseHelper(activity))
				.insertFavAdress("Somerset House, Strand, London WC2R 1LA", "7", "51.5110", "-0.1174");
		choose(R.id.header_addresses_dropoff, 4);
		pickRow(0);
		assertEquals("7 Somerset House, Strand, London WC2R 1LA", dropoff());
		assertEquals("Address", tag(R.id.txtFinalDestination).type);
	}

	@Test
	public void mapCentreSetAsFillsPickupThenDropoffButNotANearPlace() throws Exception {
		centre("Downing Street, London SW1A 2AA");
		// The first Set as fills the pickup because it is still empty.
		click(home, R.id.set_asBtn);
		door("10");
		assertEquals("10 Downing Street, London SW1A 2AA", pickup());

		// A small pan keeps the centre close to the pickup, so Set as is refused as the same place
		// and the dropoff stays empty.
		pan(51.5040, -0.1276);
		centre("Whitehall, London SW1A 2ET");
		click(home, R.id.set_asBtn);
		door("");
		assertEquals("Place already added, Please choose different place.", ShadowToast.getTextOfLatestToast());
		assertEquals("", dropoff());

		// A larger pan gives a centre far enough away, which fills the dropoff.
		pan(51.5014, -0.1419);
		centre("Buckingham Palace, London SW1A 1AA");
		click(home, R.id.set_asBtn);
		door("");
		assertEquals("Buckingham Palace, London SW1A 1AA", dropoff());
	}

	@Test
	public void currentLocationFillsPickup() throws Exception {
		PlaceGeocoder.sPlace = "Downing Street, London SW1A 2AA";
		// Item 3 uses the current location: the geocoded name gets the door number, and the tag's
		// latitude matches the fix from start to within 1e-6.
		choose(R.id.header_addresses_pickup, 3);
		door("10");

		assertEquals("10 Downing Street, London SW1A 2AA", pickup());
		assertEquals(51.5034, tag(R.id.txtPickupAddress).address.getLatitude(), 1e-6);
	}

	@Test
	public void upToThreeViaPointsEachRemovable() throws Exception {
		// Pickup and dropoff take station rows 0 and 1; the via loop makes four picks, rows 3 to
		// 6, and the fourth is refused, leaving three.
		choose(R.id.header_addresses_pickup, 2);
		pickRow(0);
		choose(R.id.header_addresses_dropoff, 2);
		pickRow(1);
		for (int i = 3; i <= 6; i++) {
			choose(R.id.btnVia, 2);
			pickRow(i);
		}
		assertEquals("Maximum Via Points Added", ShadowToast.getTextOfLatestToast());
		ListView via = (ListView) home.getView().findViewById(R.id.viaListView);
		assertEquals(3, via.getAdapter().getCount());

		// Tapping the middle via row asks to confirm; removal keeps the other two in order.
		via.getChildAt(1).performClick();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(2, via.getAdapter().getCount());
		assertEquals("London Paddington Station, London W2 1HQ", via.getAdapter().getItem(0).toString());
		assertEquals("London Waterloo Station, London SE1 8SW", via.getAdapter().getItem(1).toString());
	}

	/**
	 * Clicks a header, then picks the given index from the menu dialog it shows.
	 */
	private void choose(int header, int item) {
		click(home, header);
		chooseItem(item);
	}

	/**
	 * Needs a NewBookingDetails on top; counts the rows of its address list.
	 */
	private int rows() {
		return ((ListView) top(activity, NewBookingDetails.class).getView()
				.findViewById(R.id.listViewAddresses)).getAdapter().getCount();
	}

	/**
	 * Idles afterwards so work posted by the pick runs.
	 */
	private void pickRow(int position) {
		((ListView) top(activity, NewBookingDetails.class).getView()
				.findViewById(R.id.listViewAddresses)).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * waitFor covers the dialog being shown only after pending work runs; an empty number saves
	 * the address with no prefix.
	 */
	private void door(String number) throws Exception {
		waitFor("door dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(activity, DoorNo.class) != null;
			}
		});
		DoorNo door = top(activity, DoorNo.class);
		((EditText) door.getView().findViewById(R.id.txtDoorNo)).setText(number);
		click(door, R.id.btnSave);
	}

	/** Moves the map as a drag would. */
	private void pan(double lat, double lon) {
		top(activity, SupportMapFragment.class).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 15));
			}
		});
	}

	/** Lets the camera settle, the geocoder naming the centre, until the name shows. */
	private void centre(String place) throws Exception {
		// sPlace is set before idling so the lookup made when the camera settles returns it; the
		// field shows the name in upper case, so it is compared after toUpperCase with Locale.US.
		PlaceGeocoder.sPlace = place;
		idleFor(1600);
		waitFor("centre address", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(home.getView(), R.id.txtCurrentLocation)
						.equals(place.toUpperCase(Locale.US));
			}
		});
	}

	/**
	 * The AddressModel the fragment keeps as the field's view tag, holding its type, coming-from
	 * text and location.
	 */
	private AddressModel tag(int id) {
		return (AddressModel) home.getView().findViewById(id).getTag();
	}

	private String pickup() {
		return text(home.getView(), R.id.txtPickupAddress);
	}

	private String dropoff() {
		return text(home.getView(), R.id.txtFinalDestination);
	}
}
