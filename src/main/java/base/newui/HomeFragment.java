/*
 * Runs the home booking screen, where the user picks a pickup, a dropoff and via points, sees the
 * route on a map and asks a fare server for a quote. Chosen addresses are kept as AddressModel
 * tags on the two address TextViews and as items in the via adapter, and the tags, not the visible
 * text, decide whether a slot is filled. Candidates reach mCurrentLocation in one of three ways:
 * reverse geocoding of the map centre after the camera stops, the device's last location, or
 * setResult from the search fragment. setCurrentLocation then files the candidate into the slot
 * named by mCurrentAddressType. Every change goes through onAddressChangeListener, which redraws
 * the route, and GetQuote sends the addresses over ClientSocket, opens a fare screen and resets
 * the form. onDestroy stores the form in the activity's Intent extras, and onCreateView reads it
 * back from there.
 */
package base.newui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.OnSetResult;
import base.adapters.ViaListViewAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.InfoActivity;
import base.mainactivities.MainActivityNew;
import base.miscactivities.AllVehicleFares;
import base.miscactivities.DoorNo;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.AddressModel;
import base.miscutilities.AnyVehicleFareModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.GPSTracker;
import base.miscutilities.GetGoogleDirections;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.support.google.GeocoderHelperClass;
import com.support.socket.ClientSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * The fragment is its own listener for map camera moves, view clicks, address results, map
 * readiness and back stack changes, so all of these land in the methods below.
 */
public class HomeFragment extends Fragment implements
		GoogleMap.OnCameraChangeListener, View.OnClickListener, OnSetResult,
		OnMapReadyCallback, FragmentManager.OnBackStackChangedListener {

	/**
	 * Filled from MainActivityNew.getMiles just before a quote and sent as the last quote
	 * parameter.
	 */
	String miles;
	/**
	 * Back stack name used when the booking or fares screen is pushed after a successful quote.
	 */
	public static final String TAG_HOME_STACK = "homeStack";

	public enum AddressLocationType {
		Pickup, Dropoff, Via
	};

	/**
	 * Slot that the next accepted address goes into; ShowDialog, the set-address button and
	 * cancel-pickup write it, and setCurrentLocation and the current-location path read it.
	 */
	private AddressLocationType mCurrentAddressType = AddressLocationType.Pickup;

	private GoogleMap mMap;
	/**
	 * Main-thread handler, created in onCreate, that debounces camera moves and reruns the centre
	 * geocode.
	 */
	private Handler mCameraHandler;
	private TextView mFromText;
	private TextView mToText;
	/**
	 * Type label given to the AddressModel that setResult builds; the source picker sets it to
	 * Address, Airport or Station.
	 */
	private String mAddressType = "Address";

	/**
	 * Intent extra holding the pickup as "date/time", the format that setDateTime parses.
	 */
	public static final String KEY_TIME = "keyTimeStatus";
	/**
	 * Fragment tag of the mileage panel, so a later redraw or quote can find and remove it.
	 */
	private static final String KEY_MILAGE = "keyMilage";
	public static final String KEY_FROM_LOCATION = "keyFromLocation";
	public static final String KEY_TO_LOCATION = "keyToLocation";
	public static final String KEY_VIA_LOCATION = "keyViaLocation";
	public static final String TAG_INFO = "infofrag";
	private ViaListViewAdapter mViaListViewAdapter;
	/**
	 * Pickup date and time split out by setDateTime; both are empty when no time has been chosen.
	 */
	private String mPickupTime = "";
	private String mPickupDate = "";
	/**
	 * Latest candidate address; it is null when geocoding is unavailable or a search result cannot
	 * be parsed.
	 */
	private AddressModel mCurrentLocation;
	/**
	 * Client taken from the host activity; when it is null or not connected, the current-location
	 * option uses LocationManager instead.
	 */
	private GoogleApiClient mGoogleClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCameraHandler = new Handler();
		// The cast means this fragment only works inside MainActivityNew.
		mGoogleClient = ((MainActivityNew) getActivity()).getGoogleClient();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called once on resume so a keyboard left open by a popped screen is hidden; the listener
		// added here is removed in onPause, which keeps registrations paired.
		onBackStackChanged();
		getFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.new_home_activity, container,
				false);
		// Every button here routes to onClick, which dispatches on the view id.
		ret.findViewById(R.id.header_addresses_dropoff).setOnClickListener(this);
		ret.findViewById(R.id.header_addresses_pickup).setOnClickListener(this);
		ret.findViewById(R.id.btnVia).setOnClickListener(this);
		ret.findViewById(R.id.set_asBtn).setOnClickListener(this);
		ret.findViewById(R.id.btnCancelFinalDestination).setOnClickListener(
				this);
		ret.findViewById(R.id.btnCancelPickup).setOnClickListener(this);
		ret.findViewById(R.id.menu_btn).setOnClickListener(this);
		ret.findViewById(R.id.imgInfo).setOnClickListener(this);
		ret.findViewById(R.id.imgGetQuote).setOnClickListener(this);
		mFromText = (TextView) ret.findViewById(R.id.txtPickupAddress);
		mToText = (TextView) ret.findViewById(R.id.txtFinalDestination);
		mViaListViewAdapter = new ViaListViewAdapter(getActivity(), android.R.layout.simple_list_item_1);
		((ListView)ret.findViewById(R.id.viaListView)).setAdapter(mViaListViewAdapter);
		// Any change to the via list redraws the route.
		mViaListViewAdapter.setNotifier(new ViaListViewAdapter.OnListChangeNotifier() {
			@Override
			public void onListChanged() {
				onAddressChangeListener();
			}
		});
		// These extras are written by onDestroy and blanked after a quote, so a recreated fragment
		// resumes the unfinished form.
		AddressModel from = getActivity().getIntent().getParcelableExtra(KEY_FROM_LOCATION);
		AddressModel to = getActivity().getIntent().getParcelableExtra(KEY_TO_LOCATION);
		ArrayList<AddressModel> via = getActivity().getIntent().getParcelableArrayListExtra(KEY_VIA_LOCATION);
		String dateTime = getActivity().getIntent().getStringExtra(KEY_TIME);
		if (dateTime == null)
			dateTime = "";
		// An empty string clears both date and time and the activity's date display.
		setDateTime(dateTime);
		if(from != null) {
			mFromText.setText(from.toString());
			// The tag holds the model that later code reads; the text is only for display.
			mFromText.setTag(from);
		}
		if(to != null) {
			mToText.setText(to.toString());
			mToText.setTag(to);
		}
		// Restored via points go straight into the adapter, not through setCurrentLocation, so
		// they skip the distance and count checks.
		if(via != null && !via.isEmpty()) {
			for(AddressModel model : via) {
				mViaListViewAdapter.add(model);
			}
		}
		// The map is added from code, through the child manager so that it goes with this view,
		// and reports back through onMapReady, which draws any restored route.
		SupportMapFragment frag = SupportMapFragment.newInstance();
		getChildFragmentManager().beginTransaction().add(R.id.map_container, frag, null).commit();
		frag.getMapAsync(this);
		return ret;
	}

	

	@Override
	public void onCameraChange(CameraPosition position) {

		// Each move hides the set-address panel, cancels any pending callback and posts a new one,
		// so geocoding runs only after the camera has been still for 1500 ms. The catch covers
		// getView returning null once the view is gone.
		try {
			getView().findViewById(R.id.setAddress_layoutOnMap)
					.setVisibility(View.INVISIBLE);
			mCameraHandler.removeCallbacks(mCameraMoveCallback);
			mCameraHandler.postDelayed(mCameraMoveCallback, 1500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the set-address panel again and reverse geocodes the map centre into mCurrentLocation
	 * and the title text.
	 */
	private Runnable mCameraMoveCallback = new Runnable() {
		@Override
		public void run() {
			try {
				getView().findViewById(R.id.setAddress_layoutOnMap)
						.setVisibility(View.VISIBLE);
				final TextView txtAddressTitle = (TextView) getView()
						.findViewById(R.id.txtCurrentLocation);
				
				// Both a platform geocoder and a network connection are needed; without them the
				// title shows a message and mCurrentLocation is cleared, so the set-address button
				// does nothing.
				if (Geocoder.isPresent()
						&& ((MainActivityNew) getActivity()).isNetworkAvailable()) {
					CameraPosition position = mMap.getCameraPosition();
					
					new GeocoderHelperClass(getActivity()).setResultInterface(new com.support.google.GeocoderHelperClass.SetResult() {
						@Override
						public void onGetResult(List<Address> list) {
							// Only the first geocoder match is used, and mCurrentLocation changes
							// only when that match gives non-empty text; otherwise the previous
							// candidate stays.
							String address = ViaListViewAdapter.getAddressAsString(list.get(0));
							if (address != null && !address.isEmpty()) {
								mCurrentLocation = new AddressModel(list.get(0), "Address");
								txtAddressTitle.setText(address.toUpperCase(Locale.US));
							} 
						}
					}).execute(position.target.latitude, position.target.longitude);
				} else {
					txtAddressTitle.setText("Cannot find address. Please check internet connection.");
					mCurrentLocation = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Codes passed to ShowDialog: 1 is pickup, 2 is dropoff and 3 is via.
		if (v.getId() == R.id.header_addresses_pickup) {
			ShowDialog("Choose For Pickup", 1);
		} else if (v.getId() == R.id.header_addresses_dropoff) {
			ShowDialog("Choose For Dropoff", 2);
		} else if (v.getId() == R.id.btnVia) {
			ShowDialog("Choose for Via", 3);
		} else if (v.getId() == R.id.set_asBtn) {
			// The map centre goes to pickup while no pickup is set and to dropoff after that,
			// replacing any dropoff already there.
			if (mFromText.getTag() != null) {
				mCurrentAddressType = AddressLocationType.Dropoff;
			} else {
				mCurrentAddressType = AddressLocationType.Pickup;
			}
			if (mCurrentLocation != null) {
				// The door dialog opens with the address text; its result replaces the model's
				// door only when a value is returned, and then setCurrentLocation files the model.
				DoorNo doorNo = new DoorNo();
				Bundle args = new Bundle();
				args.putString("keyDoorNumber", mCurrentLocation.toString());
				doorNo.setArguments(args);
				doorNo.setOnSetResultListener(new OnSetResult() {
					@Override
					public void setResult(Intent intent) {
						String doorString = intent.getStringExtra("keyDoorNumber");
						if(doorString != null)
							mCurrentLocation.door = doorString;
						setCurrentLocation();
					}
				});
				doorNo.show(getFragmentManager(), null);
			}
		} else if (v.getId() == R.id.btnCancelFinalDestination) {
			// A null tag is what marks dropoff as empty; the redraw then clears the route and
			// shows the centre marker.
			mToText.setTag(null);
			mToText.setText("");
			onAddressChangeListener();
		} else if (v.getId() == R.id.menu_btn) {
			((MainActivityNew) getActivity()).toggleDrawer();
		} else if (v.getId() == R.id.imgInfo) {
			// The info screen is added only when none with this tag is on screen, so repeated taps
			// do not stack copies.
			if (getFragmentManager().findFragmentByTag(TAG_INFO) == null) {
				getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.fall, R.anim.fall_below,
								R.anim.fall, R.anim.fall_below)
						.add(android.R.id.content, new InfoActivity(), TAG_INFO)
						.addToBackStack(null).commit();
			}
		} else if (v.getId() == R.id.btnCancelPickup) {
			mFromText.setTag(null);
			mFromText.setText("");
			mCurrentAddressType = AddressLocationType.Pickup;
			onAddressChangeListener();
		} else if (v.getId() == R.id.imgGetQuote) {
			// A quote needs both ends set; via points are optional.
			AddressModel from = (AddressModel) mFromText.getTag();
			AddressModel to = (AddressModel) mToText.getTag();
			if (from != null && to != null) {
				// Each via point becomes its text followed by its type in angle markers, for
				// example "A<<<Airport>>>B<<<Address>>>".
				String via = "";
				for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
					via += mViaListViewAdapter.getItem(i).toString() + "<<<"+ mViaListViewAdapter.getItem(i).type + ">>>";
				}
				SharedPrefrenceHelper mHelper = new SharedPrefrenceHelper(
						getActivity());
				SettingsModel model = mHelper.getSettingModel();
				// A saved customer name is required; without one the details popup is shown and no
				// request is sent.
				if (model.getName() != null && !model.getName().isEmpty()) {
					miles = MainActivityNew.getMiles("KEY_Miles", getActivity());
					// doInBackground reads by position: 0 vehicle type (a single space when none
					// is set), 1 and 2 address texts, 3 and 4 their types, 5 via, 6 "date time", 7
					// and 8 zone ids, 9 miles.
					String[] params = new String[] { " ", from.toString(),
							to.toString(), from.type, to.type, via,
							mPickupDate + " " + mPickupTime,
							from.getZoneId(), to.getZoneId(), miles };
					// A specific vehicle uses GetQuote(false), which ends on the review screen; no
					// vehicle or "Any Vehicle Type" uses GetQuote(true), which lists every
					// vehicle's fare.
					if (model.getVehicleType() != null
							&& !model.getVehicleType().isEmpty()
							&& !model.getVehicleType().equals(
									"Any Vehicle Type")) {
						params[0] = model.getVehicleType();
						GetQuote quote = new GetQuote(false);
						quote.execute(new String[][] { params });
					} else {
						GetQuote quote = new GetQuote(true);
						quote.execute(new String[][] { params });
					}

				} else {
					((MainActivityNew) getActivity()).showUserDetailsPopUp();
				}
			} else {
				Toast.makeText(getActivity(),
						"Please select pickup and dropoff points",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The centre pin is shown only while the route is incomplete, so the user can aim the map;
	 * GONE hides it without leaving space.
	 */
	private void toggleCenterMarker(boolean show) {
		try {
			if (show) {
				getView().findViewById(R.id.center_markerlayout).setVisibility(
						View.VISIBLE);
			} else {
				getView().findViewById(R.id.center_markerlayout).setVisibility(
						View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Files mCurrentLocation into the current slot unless it is null or within 100 m of a point
	 * already set. Pickup and dropoff redraw here; a via point is handed to the adapter.
	 */
	private void setCurrentLocation() {
		if (mCurrentLocation != null && !checkDuplicate(mCurrentLocation)) {
			switch (mCurrentAddressType) {
			case Pickup:
				mFromText.setText(mCurrentLocation.toString());
				mFromText.setTag(mCurrentLocation);
				onAddressChangeListener();
				break;
			case Dropoff:
				mToText.setText(mCurrentLocation.toString());
				mToText.setTag(mCurrentLocation);
				onAddressChangeListener();
				break;
			case Via:
				// Checking the count before adding allows at most three via points: counts 0, 1
				// and 2 accept, and 3 shows the toast.
				if (mViaListViewAdapter.getCount() <= 2) {
					mViaListViewAdapter.addAddress(mCurrentLocation);
					
				} else {
					Toast.makeText(getActivity(), "Maximum Via Points Added", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		// Posted in every case, so the panel text is refreshed from the map centre; that geocode
		// can replace mCurrentLocation with the centre address.
		mCameraHandler.post(mCameraMoveCallback);
	}

	/**
	 * Sets up the address search fragment and the target slot, then offers the address sources;
	 * keys put into extras after setArguments still reach the fragment because it holds the same
	 * Bundle object.
	 */
	private void ShowDialog(String option, int type) {
		String[] arr = new String[] { "Search Address", "Airports", "Stations",
				"Current Location", "Favourites" };
		final Bundle extras = new Bundle();
		final NewBookingDetails details = new NewBookingDetails();
		details.setArguments(extras);
		details.setOnSetListener(this);
		
		// A via point is searched with the same "Drop" mode as a dropoff.
		switch (type) {
		case 1:
			extras.putString("ShowFor", "Pickup");
			mCurrentAddressType = AddressLocationType.Pickup;
			break;
		case 2:
			extras.putString("ShowFor", "Drop");
			mCurrentAddressType = AddressLocationType.Dropoff;
			break;
		case 3:
			extras.putString("ShowFor", "Drop");
			mCurrentAddressType = AddressLocationType.Via;
			break;
		default:
			break;
		}
		try {
			// A pickup must exist before a dropoff or via point can be chosen; type 1 is always
			// allowed.
			if (mFromText.getTag() == null && type != 1) {
				Toast.makeText(getActivity(),
						"Please set pickup address first.", Toast.LENGTH_SHORT)
						.show();
			} else {
				new AlertDialog.Builder(getActivity())
						.setItems(arr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The index follows arr: 0 search, 1 airports, 2 stations, 3
								// current location, 4 favourites; 0 to 2 push the same search
								// fragment with a different ActivityString.
								switch (which) {
								case 0:
									mAddressType = "Address";
									extras.putString("ActivityString", "Address");
									getFragmentManager()
											.beginTransaction()
											.setCustomAnimations(R.anim.fall,
													R.anim.fall_below,
													R.anim.fall,
													R.anim.fall_below)
											.add(android.R.id.content, details,
													null).addToBackStack(null)
											.commit();

									break;
								case 1:
									mAddressType = "Airport";
									extras.putString("ActivityString",
											"Airports");
									getFragmentManager()
											.beginTransaction()
											.setCustomAnimations(R.anim.fall,
													R.anim.fall_below,
													R.anim.fall,
													R.anim.fall_below)
											.add(android.R.id.content, details,
													null).addToBackStack(null)
											.commit();
									break;

								case 2:
									mAddressType = "Station";
									extras.putString("ActivityString",
											"Stations");
									getFragmentManager()
											.beginTransaction()
											.setCustomAnimations(R.anim.fall,
													R.anim.fall_below,
													R.anim.fall,
													R.anim.fall_below)
											.add(android.R.id.content, details,
													null).addToBackStack(null)
											.commit();
									break;
								case 3:
									// The fused last location is used while the Google client is
									// connected, otherwise the last known fix of the best provider
									// (enabled or not). A null fix throws inside this try and ends
									// in the toast.
									try {
										Location loc = null;
										if (mGoogleClient != null && mGoogleClient.isConnected())  {
											if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
											}
											loc = LocationServices.FusedLocationApi
													.getLastLocation(mGoogleClient);
										} else {
											LocationManager locationManager = (LocationManager) getActivity().getSystemService(
													Context.LOCATION_SERVICE);
											loc = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
										}
										// Without a geocoder or network, nothing further happens
										// for this choice.
										if (Geocoder.isPresent() && ((MainActivityNew) getActivity()).isNetworkAvailable()) {
											
											new GeocoderHelperClass(getActivity())
													.setResultInterface(new com.support.google.GeocoderHelperClass.SetResult() {
														@Override
														public void onGetResult(
																List<Address> list) {
															mCurrentLocation = new AddressModel(
																	list.get(0),
																	"Address");
															// Pickup and dropoff first ask for a door number; a
															// via point is filed straight away.
															if (mCurrentAddressType != AddressLocationType.Via) {
																DoorNo doorNo = new DoorNo();
																Bundle args = new Bundle();
																args.putString(
																		"keyDoorNumber",
																		mCurrentLocation
																				.toString());
																doorNo.setArguments(args);
																doorNo.setOnSetResultListener(new OnSetResult() {
																	@Override
																	public void setResult(
																			Intent intent) {
																		String doorString = intent
																				.getStringExtra("keyDoorNumber");
																		if (doorString != null)
																			mCurrentLocation.door = doorString;
																		setCurrentLocation();
																	}
																});
																doorNo.show(
																		getFragmentManager(),
																		null);
															} else {
																setCurrentLocation();
															}
														}
													}).execute(loc.getLatitude(),loc.getLongitude());
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(
												getActivity(),
												"Problems in getting current location",
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 4:
									mAddressType = "Address";
									// The favourites screen is opened only when the database holds
									// at least one favourite; otherwise an alert explains how to
									// add one.
									if (new DatabaseOperations(
											new DatabaseHelper(getActivity()))
											.getFavAdress().size() > 0) {
										extras.putString("ActivityString",
												"Favourites");
										getFragmentManager()
												.beginTransaction()
												.setCustomAnimations(
														R.anim.fall,
														R.anim.fall_below,
														R.anim.fall,
														R.anim.fall_below)
												.add(android.R.id.content,
														details, null)
												.addToBackStack(null).commit();
									} else {
										new AlertDialog.Builder(getActivity())
												.setMessage(
														"No Favourite address added, Please add from favourites menu.")
												.setPositiveButton("OK", null)
												.setTitle(
														"No Favourite Address Found")
												.show();
									}
									break;
								default:
									break;
								}
							}
						}).setTitle(option).setNegativeButton("Cancel", null)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map is stored and flattened, and the my-location layer is turned on only when a location
	 * permission is granted. The camera then moves to the GPSTracker position at zoom 15.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		try {
			mMap = map;
			mMap.setBuildingsEnabled(false);
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mMap.setMyLocationEnabled(true);
			}
			mMap.setOnCameraChangeListener(this);
			
			GPSTracker gps = new GPSTracker(getActivity());
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
					new LatLng(latitude, longitude), 15);
			mMap.animateCamera(update);
		} catch (Exception e) {
			// If that setup throws, the camera falls back to the last known fix of the best
			// enabled provider, and only when a location permission is granted.
			e.printStackTrace();
			try {
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(
						Context.LOCATION_SERVICE);
				String provider = locationManager.getBestProvider(new Criteria(), true);
				if (provider != null && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					Location loc = locationManager.getLastKnownLocation(provider);
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
							new LatLng(loc.getLatitude(), loc.getLongitude()), 15);
					mMap.animateCamera(update);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Draws the route for any addresses restored in onCreateView; before this point mMap is
		// null, so earlier redraws end in their catch.
		onAddressChangeListener();
	}
	/**
	 * Central redraw after any address change: it clears the map and the mileage panel, then
	 * requests a route when both ends are set.
	 */
	public void onAddressChangeListener() {
		try {
			mMap.clear();

			MilageFragment milage = (MilageFragment) getFragmentManager()
					.findFragmentByTag(KEY_MILAGE);
			if (milage != null) {
				getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.pop_up, R.anim.pop_down)
						.remove(milage)
						.commit();
			}
			String from;
			String to;
			AddressModel fromAddress = (AddressModel) mFromText.getTag();
			AddressModel toAddress = (AddressModel) mToText.getTag();

			List<String> viaList = getViaAddresses();
			String[] params;
			// One slot per end plus one per via point; for example, two via points give four
			// entries.
			if (viaList != null && viaList.size() > 0) {
				params = new String[viaList.size() + 2];
			} else {
				params = new String[2];
			}
			if (fromAddress != null && !fromAddress.toString().isEmpty()
					&& toAddress != null && !toAddress.toString().isEmpty()) {
				toggleCenterMarker(false);
				from = fromAddress.address.getLatitude() + ","
						+ fromAddress.address.getLongitude();
				to = toAddress.address.getLatitude() + ","
						+ toAddress.address.getLongitude();
				// "0.0,0.0" means the model has no coordinates, so the directions request gets the
				// postcode cut from the address text instead.
				if (from.equals("0.0,0.0")) {
					from = getPostCode(fromAddress.toString());
				}
				if (to.equals("0.0,0.0")) {
					to = getPostCode(toAddress.toString());
				}
				params[0] = from;
				params[1] = to;
				if (viaList != null) {
					for (int i = 0; i < viaList.size(); i++) {
						params[i + 2] = viaList.get(i);
					}
				}
				// The directions task draws onto mMap; when it reports mileage, a panel is added
				// under KEY_MILAGE so the next redraw can remove it.
				GetGoogleDirections direction = new GetGoogleDirections(
						getActivity(), mMap, false);
				direction
						.setMilageListener(new GetGoogleDirections.GoogleDirectionsMilageCallback() {
							@Override
							public void setMilage(String text) {
								MilageFragment milage = new MilageFragment();
								Bundle args = new Bundle();
								args.putString("keyMilageText", text);
								milage.setArguments(args);
								getFragmentManager()
										.beginTransaction()
										.setCustomAnimations(R.anim.pop_up,
												R.anim.pop_down)
										.add(R.id.containerMilage, milage,
												KEY_MILAGE).commit();
							}
						});
				direction.execute(new String[][] { params });
			} else {
				toggleCenterMarker(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one directions entry per via point: "lat,lon", or the postcode from the address text
	 * (the whole text when it holds none) when both values are 0.
	 */
	private List<String> getViaAddresses() {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
			double lat = mViaListViewAdapter.getItem(i).address.getLatitude();
			double lon = mViaListViewAdapter.getItem(i).address.getLongitude();
			if (lat == 0 && lon == 0) {
				String address = mViaListViewAdapter.getItem(i).toString();
				list.add(getPostCode(address));
			} else {
				list.add(lat + "," + lon);
			}
		}
		return list;
	}

	/**
	 * Splits on a UK postcode pattern and removes the text before the first match, so "1 High St,
	 * AB1 2CD" keeps the postcode and whatever follows it. When the first piece is empty replace
	 * removes nothing, and with no match the whole address is returned.
	 */
	private String getPostCode(String address) {
		// The ^ anchor belongs only to the "GIR 0AA" branch, so the general postcode branch can
		// match anywhere in the text.
		String regex = "^(GIR 0AA)|((([A-PR-UWYZ][0-9][0-9]?)|(([A-PR-UWYZ][A-HK-Y][0-9][0-9]?)|(([A-PR-UWYZ][0-9][A-HJKSTUW])|([A-PR-UWYZ][A-HK-Y][0-9][ABEHMNPRVWXY])))) [0-9][A-BD-HJLNP-UW-Z]{2})";
		String[] splitted = address.split(regex);
		if (splitted != null && splitted.length > 0 && !splitted[0].equals(address)) {
			return address.replace(splitted[0], "");
		}
		return address;
	}

	/**
	 * Returns true, with a toast, when the candidate lies within 100 m of the pickup, the dropoff
	 * or any via point; an exception counts as no duplicate.
	 */
	private boolean checkDuplicate(AddressModel address) {
		try {
			// One result slot is reused, and each distanceBetween call overwrites it with the
			// distance in metres.
			float[] results = new float[1];
			if (mFromText.getTag() != null) {
				AddressModel fromAddress = (AddressModel) mFromText.getTag();
				Location.distanceBetween(
						fromAddress.address.getLatitude(),
						fromAddress.address.getLongitude(),
						address.address.getLatitude(),
						address.address.getLongitude(), results);
				// For example, points 80 m apart are rejected and points 150 m apart are accepted.
				if (results[0] <= 100) {
					Toast.makeText(getActivity(),
							"Place already added, Please choose different place.",
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
			if (mToText.getTag() != null) {
				AddressModel toAddress = (AddressModel) mToText.getTag();
				Location.distanceBetween(
						toAddress.address.getLatitude(),
						toAddress.address.getLongitude(),
						address.address.getLatitude(),
						address.address.getLongitude(), results);
				if (results[0] <= 100) {
					Toast.makeText(getActivity(),
							"Place already added, Please choose different place.",
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
			if (mViaListViewAdapter.getCount() > 0) {
				for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
					AddressModel viaAddress = mViaListViewAdapter
							.getItem(i);
					Location.distanceBetween(
							viaAddress.address.getLatitude(),
							viaAddress.address.getLongitude(),
							address.address.getLatitude(),
							address.address.getLongitude(), results);
					if (results[0] <= 100.0f) {
						Toast.makeText(getActivity(),
								"Place already added, Please choose different place.",
								Toast.LENGTH_LONG).show();
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Receives the search fragment's choice and turns its extras into mCurrentLocation; lat and
	 * lon arrive as strings.
	 */
	@Override
	public void setResult(Intent data) {
		String address = data.getStringExtra("result");
		String door = data.getStringExtra("keyDoorNumber");
		String flight = data.getStringExtra("keyFlightNo");
		String lat = data.getStringExtra("lat");
		String lon = data.getStringExtra("lon");
		String comingFrom = data.getStringExtra("keyComingFrom");
		if (comingFrom == null)
			comingFrom = "";
		if (door == null)
			door = "";
		if (flight == null)
			flight = "";
		try {
			// When a flight number is present, it takes the door field's place.
			if (!flight.isEmpty())
				door = flight;
			// A one-line Address with the parsed coordinates; a missing or non-numeric lat or lon
			// throws, which leaves mCurrentLocation null and shows the toast.
			Address addressclass = new Address(Locale.getDefault());
			addressclass.setAddressLine(0, address);
			addressclass.setLatitude(Double.parseDouble(lat));
			addressclass.setLongitude(Double.parseDouble(lon));
			mCurrentLocation = new AddressModel(addressclass, door, flight,
					mAddressType);
			mCurrentLocation.comingfrom = comingFrom;
		} catch (Exception e) {
			e.printStackTrace();
			mCurrentLocation = null;
		} finally {
			if(mCurrentLocation != null)
				setCurrentLocation();
			else
				Toast.makeText(getActivity(), "Unable to get address please try again.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * "Mon/10:30" sets date "Mon" and time "10:30" and sends "Mon 10:30" to the activity; any
	 * string without "/" clears both.
	 */
	public void setDateTime(String dateTime) {
		if (dateTime.contains("/")) {
			mPickupDate = dateTime.split("/")[0];
			mPickupTime = dateTime.split("/")[1];
			((MainActivityNew)getActivity()).changeDateInAdapter(dateTime.replace("/", " "));
		} else {
			mPickupDate = "";
			mPickupTime = "";
			((MainActivityNew)getActivity()).changeDateInAdapter("");
		}
	}
	/**
	 * Writes the form into the activity's Intent so onCreateView can restore it; empty slots are
	 * written as null so no old value is restored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			if (mFromText != null && mFromText.getTag() != null)
				getActivity().getIntent().putExtra(KEY_FROM_LOCATION, (Parcelable)mFromText.getTag());
			else 
				getActivity().getIntent().putExtra(KEY_FROM_LOCATION, (Parcelable)null);
			
			if (mToText != null && mToText.getTag() != null)
				getActivity().getIntent().putExtra(KEY_TO_LOCATION, (Parcelable)mToText.getTag());
			else 
				getActivity().getIntent().putExtra(KEY_TO_LOCATION, (Parcelable)null);
			
			if (mViaListViewAdapter != null && !mViaListViewAdapter.isEmpty()) {
				ArrayList<AddressModel> mViaList = new ArrayList<>();
				for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
					mViaList.add(mViaListViewAdapter.getItem(i));
				}
				getActivity().getIntent().putExtra(KEY_VIA_LOCATION, mViaList);
			} else 
				getActivity().getIntent().putExtra(KEY_VIA_LOCATION, (ArrayList<AddressModel>) null);
			
			// The date is saved as "date/time" only when one is set, matching the format
			// setDateTime splits.
			if (mPickupDate != null && !mPickupDate.isEmpty())
				getActivity().getIntent().putExtra(KEY_TIME, mPickupDate + "/" + mPickupTime);
			else 
				getActivity().getIntent().putExtra(KEY_TIME, "");
		}
	}

	// Get Quote Async Task
	public class GetQuote extends AsyncTask<String[], Void, String> {
		/**
		 * Host given to ClientSocket.process for every quote request.
		 */
		private static final String IP = "fares-server.example";
		private ProgressDialog mDialog;
		/**
		 * True leads to the all-vehicle fares screen; false leads to the review screen with
		 * journey type 1.
		 */
		private boolean isAll = false;

		public GetQuote(boolean isAll) {
			super();
			this.isAll = isAll;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled; onPostExecute dismisses it on every path,
			// when it was created.
			try {
				mDialog = new ProgressDialog(getActivity());
				mDialog.setTitle("Fetching Quote");
				mDialog.setMessage("Please wait..");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply means no usable answer arrived, and the connection toast is
			// shown.
			if (result != null && !result.isEmpty()) {

				try {
					BookingDetailsModel arg = new BookingDetailsModel();

					SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
					SettingsModel settingsModel = helper.getSettingModel();
					// The booking model is filled from the saved settings and the address tags as
					// they are when the reply arrives.
					arg.setCusomerName(settingsModel.getName());
					arg.setCusomerMobile(settingsModel.getMobile());
					arg.setCusomerPhone(settingsModel.getPhone());
					arg.setCusomerEmail(settingsModel.getEmail());
					arg.setPaymentType(settingsModel.getPaymentType());
					arg.setFromAddressDoorNO(((AddressModel) mFromText.getTag()).door);
					arg.setFromAddressFlightNo(((AddressModel) mFromText.getTag()).flight);
					arg.setFromAddress(((AddressModel) mFromText.getTag()).toString(false));
					arg.setFromAddressType(((AddressModel) mFromText.getTag()).type);
					arg.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);
					arg.setPickupLat(((AddressModel) mFromText.getTag()).address.getLatitude() + "");
					arg.setPickupLon(((AddressModel) mFromText.getTag()).address.getLongitude() + "");
					arg.settoAddress(((AddressModel) mToText.getTag()).toString(false));
					arg.settoAddressDoorNO(((AddressModel) mToText.getTag()).door);
					arg.settoAddressType(((AddressModel) mToText.getTag()).type);
					arg.setDropLat(((AddressModel) mToText.getTag()).address.getLatitude() + "");
					arg.setDropLon(((AddressModel) mToText.getTag()).address.getLongitude() + "");
					arg.setFromAddressCommingFrom(((AddressModel) mFromText.getTag()).comingfrom);
					ArrayList<String> vialistAddresses = new ArrayList<>();
					ArrayList<String> vialistQuote = new ArrayList<>();
					for (int i = 0; i < mViaListViewAdapter.getCount(); i++) {
						// Via points are kept twice: as plain text, and in the quote form with
						// type markers, as in onClick.
						vialistAddresses.add(mViaListViewAdapter.getItem(i).toString(false));
						String viaQuoate = mViaListViewAdapter.getItem(i).toString(false) + "<<<"
								+ mViaListViewAdapter.getItem(i).type + ">>>";
						vialistQuote.add(viaQuoate);
					}
					arg.setViaPoints(vialistAddresses);
					arg.setViaPointsQuote(vialistQuote);
					if (!isAll) {
						arg.setJournyType(1);
					}
					
					// Each via text is followed by ">>>", for example "A>>>B>>>".
					String viaString = "";
					for (String via : arg.getViaPoints()) {
						viaString += via + ">>>";
					}
					arg.setViaAddString(viaString);

					arg.setPickUpDate(mPickupDate);
					arg.setPickUpTime(mPickupTime);

					ArrayList<AnyVehicleFareModel> mFareModel = new ArrayList<>();
					// Records are split by ">>" and fields by ",": name, passengers, luggage, hand
					// luggage, single fare, return fare. For example, "Saloon,4,2,1,12.5,25" gives
					// fares "12.50" and "25.00". Records without a comma are skipped, and arg
					// keeps the last record's values.
					String[] splitted = result.split(">>");
					for (int i = 0; i < splitted.length; i++) {
						String[] carDetails = splitted[i].split(",");
						if (splitted[i].contains(",")) {
							String carNameModel = carDetails[0];
							String oneFareModel = String.format(Locale.US,
									"%.2f", Float.parseFloat(carDetails[4]));
							String returnFareModel = String.format(Locale.US,
									"%.2f", Float.parseFloat(carDetails[5]));
							String luggage = carDetails[2];
							String passString = carDetails[1];
							String handLuggage = carDetails[3];

							AnyVehicleFareModel faremodel = new AnyVehicleFareModel();
							faremodel.setName(carNameModel);
							faremodel.setSingleFare(oneFareModel);
							faremodel.setReturnFare(returnFareModel);
							faremodel.setSuitCase(luggage);
							faremodel.setTotalPassengers(passString);
							faremodel.setHandLuggages(handLuggage);

							arg.setCar(carNameModel);
							arg.setOneWayFare(oneFareModel);
							arg.setReturnFare(returnFareModel);
							arg.setluggages(luggage);
							arg.setPassengers(passString);
							arg.setHandluggages(handLuggage);
							mFareModel.add(faremodel);
						} 
					}
					// A reply with no vehicle in it is the server's error text.
					if (mFareModel.isEmpty())
						throw new JSONException(result);
					Bundle args = new Bundle();
					args.putSerializable("keyReviewBundle", arg);
					args.putBoolean("keyNewBooking", true);
					Fragment booking;
					// The fare list goes only to the all-vehicles screen; the review screen gets
					// the filled booking model.
					if (isAll) {
						booking = new AllVehicleFares();
						args.putSerializable("keyFareList", mFareModel);
					} else {
						booking = new ReviewBooking();
						args.putBoolean("keyReviewOnly", false);
					}
					booking.setArguments(args);
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
							.add(android.R.id.content, booking, null)
							.addToBackStack(TAG_HOME_STACK).commit();
					// reset forms
					mToText.setText("");
					// After the booking screen is pushed, the form is emptied, the route redrawn,
					// the saved Intent extras blanked and the mileage panel removed, so returning
					// starts a new booking.
					mToText.setTag(null);
					mFromText.setText("");
					mFromText.setTag(null);
					setDateTime("");
					mViaListViewAdapter.clear();
					onAddressChangeListener();
					getActivity().getIntent().putExtra(KEY_TO_LOCATION, (AddressModel)null);
					getActivity().getIntent().putExtra(HomeFragment.KEY_FROM_LOCATION, (AddressModel)null);
					getActivity().getIntent().putExtra(KEY_VIA_LOCATION, (ArrayList<AddressModel>)null);
					getActivity().getIntent().putExtra(KEY_TIME, "");
					MilageFragment milage = (MilageFragment) getFragmentManager().findFragmentByTag(KEY_MILAGE);
					if (milage != null) {
						getFragmentManager().beginTransaction().setCustomAnimations(R.anim.pop_up, R.anim.pop_down).remove(milage).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The JSONException thrown for a reply with no vehicle records shows the raw
					// server text; other failures, such as bad fare numbers, show the generic
					// message.
					if (e instanceof JSONException) {
						Toast.makeText(
								getActivity(),
								"Unable to retrieve data from server.\nError: "
										+ result, Toast.LENGTH_SHORT).show();
						Log.d("Server Error", result);
					} else {
						Toast.makeText(getActivity(),
								"Something went wrong,  Please try again later",
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(getActivity(),
						"Problems in getting data. Please check your internet connection",
						Toast.LENGTH_SHORT).show();
			}
			if (mDialog != null)
				mDialog.dismiss();
		}

		@Override
		protected String doInBackground(String[]... params) {
			String result = null;
			if (params != null && params.length > 0 && params[0].length >= 6) {
				String FromType = params[0][3];
				String FromAddress = params[0][1];
				String ToType = params[0][4];
				String ToAddress = params[0][2];
				String VehicleName = params[0][0];
				String DateTime = params[0][6];
				String FromZone = params[0][7];
				String ToZone = params[0][8];
				String Via;
				if (params[0][5].equals(""))
					Via = "<<<";
				else
					Via = params[0][5];
				String Miles = params[0][9];
				int totalRetries = 3;
				for (int i = 0; i < totalRetries; i++) {
					try {
						result = ClientSocket.process(
								"request app fares=" + FromType + "="
										+ FromAddress + "=" + ToType + "="
										+ ToAddress + "=" + VehicleName + "="
										+ DateTime + "=" + FromZone + "="
										+ ToZone + "=" + Via + "=" + Miles, IP);
						if (result != null && result.contains(",")) {
							return result;
						}
					} catch (final Exception e) {
						e.printStackTrace();
						// A toast needs the main thread, so it is posted there.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), e.toString(),
										Toast.LENGTH_LONG).show();
							}
						});
						result = null;
						break;
					}
				}
			}
			return result;
		}
	}

	/**
	 * Hides the soft keyboard whenever screens are pushed or popped while this view exists, for
	 * example after the search screen closes.
	 */
	@Override
	public void onBackStackChanged() {
		if (getView() != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0, null); 
		}
	}

}
