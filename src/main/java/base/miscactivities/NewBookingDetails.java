/*
 * Shows a list screen for choosing a pickup or drop-off place: airports, favourites, stations or a
 * searched address, picked by the KEY_SHOW_WHAT argument. Airports and favourites are loaded from
 * local storage straight away. For addresses and stations, typing three or more characters
 * schedules a GetAddress search one second after the last change, and the search refills the
 * shared adapter. Tapping a row puts the place text and coordinates into an Intent and hands it to
 * the OnSetResult listener, after a DoorNo or FlightNo dialog where needed, and then pops this
 * screen off the back stack. GetAddress sets and clears isRunningGetAddress on the main thread,
 * and the delayed runnable checks that flag.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.OnSetResult;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.AddressModel;
import base.miscutilities.LocAndField;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.ksoap2.serialization.PropertyInfo;

import static android.content.Context.INPUT_METHOD_SERVICE;

public class NewBookingDetails extends Fragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    /**
     * These ShowWhat values double as the screen title and part of the search hint, so they are
     * user-visible text. KEY_SHOW_WHAT and KEY_SHOW_FOR are the argument keys.
     */
    public static final String AIRPORTS = "Airports", STATIONS = "Stations", ADDRESS = "Address", FAVOURITES = "Favourites",
            KEY_SELECTED_VEHICLE = "selectedvehicle", KEY_SHOW_WHAT = "ActivityString", KEY_SHOW_FOR = "ShowFor";
    /**
     * Extra keys under which onItemClick puts the chosen place's text, latitude and longitude.
     */
    public static final String KEY_RESULT_BOOKING = "result", KEY_RESULT_LATITUDE = "lat", KEY_RESULT_LONGITUDE = "lon";
    /**
     * ShowFor values. Only the airport branch reads them: a pickup airport asks for a flight
     * number first.
     */
    public static final String SHOW_FOR_PICKUP = "Pickup", SHOW_FOR_DROPOFF = "Drop";
    /**
     * Runs the search once at least three characters have been typed
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // isAddress and mSearchString are read when the runnable runs, not when it is posted,
            // so the newest text is searched.
            if (!isRunningGetAddress) {
                new GetAddress(isAddress).execute(mSearchString);
            } else {
                // The text changed while a search runs: search it once that one is done.
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    ProgressBar searchProgress;
    private AddressesDatabase dbhelper;
    private DatabaseOperations mDatabaseOperations;
    private OnSetResult mListener;
    private ListView mListView;
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;
    /**
     * Holds the last text of three or more characters. onTextChanged sets it; the runnable and the
     * search button read it. The button sends the empty string if nothing long enough has been
     * typed yet.
     */
    private String mSearchString = "";
    private Handler mHandler;
    /**
     * Set to false only on the stations screen, which makes GetAddress search stations instead of
     * addresses.
     */
    private boolean isAddress = true;
    /**
     * GetAddress sets this in onPreExecute and clears it in onPostExecute. Both run on the main
     * thread, the same thread the runnable runs on.
     */
    private boolean isRunningGetAddress = false;
    Button addressSearchButn;
    private String ShowWhat, ShowFor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AddressesDatabase serves airports, stations and address search. DatabaseOperations
        // serves favourites.
        dbhelper = new AddressesDatabase(getActivity());
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
        // The Handler is created on the main thread, so the search runnable and the toast posted
        // from GetAddress run there.
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            View ret = inflater.inflate(R.layout.activity_newbooking_detail, container, false);

            mListView = (ListView) ret.findViewById(R.id.listViewAddresses);
            addressSearchButn = (Button) ret.findViewById(R.id.addressSearchButn);
            addressSearchButn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Searches at once with the stored text, skipping the one-second delay.
                    new GetAddress(isAddress).execute(mSearchString);

                }
            });
            if (getArguments() != null) {
                ShowWhat = getArguments().getString(KEY_SHOW_WHAT);
                ShowFor = getArguments().getString(KEY_SHOW_FOR);
            }
            // Missing or empty arguments fall back to an address search for pickup.
            ShowWhat = (ShowWhat == null || ShowWhat.isEmpty()) ? ADDRESS : ShowWhat;
            ShowFor = (ShowFor == null) || ShowFor.isEmpty() ? SHOW_FOR_PICKUP : ShowFor;

            TextView searchTextBox = (TextView) ret.findViewById(R.id.txtSearch);
            searchTextBox.setFocusableInTouchMode(true);
            searchTextBox.setFocusable(true);
            searchTextBox.requestFocus();

            searchProgress = (ProgressBar) ret.findViewById(R.id.searchProgress);
            searchProgress.setVisibility(View.INVISIBLE);

            ((TextView) ret.findViewById(R.id.txtTitle)).setText(ShowWhat);
            searchTextBox.setHint("Search " + ShowWhat);
            final View view = ret;
            // Airports and favourites load their whole list now and hide the search controls.
            // Stations load every station and clear isAddress. Address, and any unknown value,
            // goes to default: the list starts empty and the keyboard opens after 600 ms. Where
            // default sits in the switch does not matter, because a Java switch jumps to the
            // matching label.
            switch (ShowWhat) {
                case AIRPORTS:
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);

                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new AddressesDatabase(getActivity()).getAirports(), R.drawable.flight_img);
                    break;
                case FAVOURITES:
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), mDatabaseOperations.getFavAdress(), R.drawable.favourites);
                    break;
                default:
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new ArrayList<>(), R.drawable.pickup);
                    ret.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The delayed post can run after the fragment has left its activity,
                            // so it returns when there is none.
                            if (getActivity() == null)
                                return;
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    INPUT_METHOD_SERVICE);
                            imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                        }
                    }, 600);
                    break;
                case STATIONS:
                    isAddress = false;
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), dbhelper.getStations(), R.drawable.train_img);
                    break;
            }

            searchTextBox.addTextChangedListener(this);
            mListView.setOnItemClickListener(this);
            ret.findViewById(R.id.imgBack).setOnClickListener(this);
            if (mNewBookingDetailsAdaptor != null) {
                mListView.setAdapter(mNewBookingDetailsAdaptor);
            }
            // Consumes every touch on the root view, so taps do not pass through to views
            // underneath this layout.
            ret.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return ret;
        } catch (Exception error) {
            error.printStackTrace();
            dismiss();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    /**
     * Must be set before a row is tapped. Without it the choice is dropped, but the screen still
     * closes.
     */
    public void setOnSetListener(OnSetResult listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the address and station screens search; the others hide the text box. Text shorter
        // than three characters cancels any pending search and leaves the list unchanged. Each
        // change removes the pending runnable before posting it again, so typing "Lon" and then
        // "Lond" within a second gives one search, for "Lond".
        switch (ShowWhat) {
            case ADDRESS:
                if (s.toString().length() >= 3) {
                    mSearchString = s.toString();
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 1000);
                } else {
                    mHandler.removeCallbacks(mRunnable);
                }
                break;
            case STATIONS:
                if (s.toString().length() >= 3) {
                    mSearchString = s.toString();
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 1000);
                } else {
                    mHandler.removeCallbacks(mRunnable);
                }
                break;
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            // The keyboard is hidden first, since the next step either opens a dialog or leaves
            // the screen.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0, null);


            // Favourites return at once and include the stored door number. A pickup airport asks
            // for a flight number first. An address asks for a door number first. Stations and
            // drop-off airports return at once.
            switch (ShowWhat) {
                case FAVOURITES:
                    Intent returnIntentFav = new Intent();
                    returnIntentFav.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                    returnIntentFav.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                    returnIntentFav.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());

                    // This literal key is the same one used as the DoorNo dialog's argument in the
                    // address branch.
                    returnIntentFav.putExtra("keyDoorNumber", mNewBookingDetailsAdaptor.getItem(position).getDoorNo());
                    if (mListener != null) {
                        mListener.setResult(returnIntentFav);
                    }
                    dismiss();
                    break;
                case AIRPORTS:

                    if (ShowFor.equals(SHOW_FOR_PICKUP)) {
                        FlightNo flightNo = new FlightNo();
                        flightNo.setOnSetResultListener(new OnSetResult() {

                            @Override
                            public void setResult(Intent intent) {
                                // FlightNo may answer with null. A new Intent is then used so the
                                // place extras are still sent. The row is read from the adapter
                                // when the dialog answers, not when the row was tapped.
                                if (intent == null) {
                                    intent = new Intent();
                                }
                                intent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                                intent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                                intent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                                if (mListener != null) {
                                    mListener.setResult(intent);
                                }
                                dismiss();
                            }
                        });
                        flightNo.show(getFragmentManager(), null);
                    } else {


                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                        returnIntent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                        returnIntent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());

                        if (mListener != null) {
                            mListener.setResult(returnIntent);
                        }
                        dismiss();
                    }

                    break;
                case ADDRESS:
                    DoorNo doorNumber = new DoorNo();
                    Bundle args = new Bundle();
                    // The place text is passed to DoorNo under the door number key.
                    args.putString("keyDoorNumber", mNewBookingDetailsAdaptor.getItem(position).getField());
                    doorNumber.setArguments(args);

                    doorNumber.setOnSetResultListener(new OnSetResult() {

                        @Override
                        public void setResult(Intent intent) {
                            if (intent == null) {
                                intent = new Intent();
                            }
                            intent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                            intent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                            intent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();
                        }
                    });
                    doorNumber.show(getFragmentManager(), null);

                    break;
                case STATIONS:
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());

                    returnIntent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                    returnIntent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());

                    if (mListener != null) {
                        mListener.setResult(returnIntent);
                    }
                    dismiss();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dismiss() {

        // Closing pops the most recent back-stack entry, so it only removes this screen when this
        // screen was added with one.
        getFragmentManager().popBackStack();

    }

    /**
     * Looks up places for one search string off the main thread. It then replaces the adapter
     * contents with the result on the main thread.
     */
    private class GetAddress extends AsyncTask<String, Void, List<LocAndField>> {

        private static final String METHOD_NAME = "GetAddress";


        private ProgressDialog mProgressDialog;

        /**
         * The mode is copied from the outer field when the task is built, so a running search
         * keeps it even if the screen state changes.
         */
        private boolean isAddress = true;

        public GetAddress(boolean isAddress) {
            super();
            this.isAddress = isAddress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                searchProgress.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            isRunningGetAddress = true;
        }

        @Override
        protected void onPostExecute(List<LocAndField> result) {
            super.onPostExecute(result);
            // The list is cleared before adding, so a failed or empty search, including a null
            // result, leaves an empty list instead of the old rows.
            mNewBookingDetailsAdaptor.clear();
            if (result != null && result.size() > 0) {
                mNewBookingDetailsAdaptor.addAll(result);
            }
            searchProgress.setVisibility(View.INVISIBLE);
            isRunningGetAddress = false;
        }

        @Override
        protected List<LocAndField> doInBackground(String... params) {
            try {
                String ToSearch = params[0];
                List<LocAndField> list;
                // Addresses are searched in this order. First the local database. If that finds
                // nothing, the platform Geocoder, asked for up to 50 results, keeping only those
                // whose text matches the pattern. If there is still nothing, the GetAddress SOAP
                // method, whose reply is read as a JSON array of address strings.
                if (isAddress) {
                    list = dbhelper.SearchAddresses(ToSearch);
                    if (list.isEmpty()) {
                        // The cast requires the host activity to be MainActivityNew. With any
                        // other host the ClassCastException reaches the outer catch, and the task
                        // returns null.
                        if (Geocoder.isPresent() && ((MainActivityNew) getActivity()).isNetworkAvailable()) {
                            try {
                                Geocoder geocoder;
                                List<Address> addresses;
                                geocoder = new Geocoder(getActivity());
                                addresses = geocoder.getFromLocationName(ToSearch, 50);
                                if (addresses != null && addresses.size() > 0) {
                                    for (Address address : addresses) {
                                        LocAndField field = new LocAndField();

                                        AddressModel model = new AddressModel(address, NewBookingDetails.ADDRESS);
                                        // The ^ anchors only the first alternative. The second
                                        // alternative is unanchored, so find() accepts a match
                                        // anywhere in the text.
                                        Pattern postcodeRegex = Pattern
                                                .compile("^(GIR 0AA)|((([A-PR-UWYZ][0-9][0-9]?)|(([A-PR-UWYZ][A-HK-Y][0-9][0-9]?)|(([A-PR-UWYZ][0-9][A-HJKSTUW])|([A-PR-UWYZ][A-HK-Y][0-9][ABEHMNPRVWXY])))) [0-9][A-BD-HJLNP-UW-Z]{2})");
                                        Matcher postcodeMatch = postcodeRegex.matcher(model.toString());

                                        if (postcodeMatch.find()) {
                                            field.setField(model.toString());
                                            // The coordinates are stored as decimal strings built
                                            // from the doubles.
                                            field.setLat("" + address.getLatitude());
                                            field.setLon("" + address.getLongitude());

                                            list.add(field);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (list.isEmpty()) {
                            try {
                                String response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true).
                                        addProperty("keyword", ToSearch, PropertyInfo.STRING_CLASS).addProperty("hashKey", "HASH_KEY_PLACEHOLDER", PropertyInfo.STRING_CLASS).getResponse();
                                if (response != null && !response.isEmpty()) {
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String address = jsonArray.getString(i);
                                        LocAndField field = new LocAndField();
                                        field.setField(address);
                                        // Each entry starts with the coordinates "0" and "0".
                                        // These stay when there is no Geocoder or network, the
                                        // pattern has no match, or the lookup returns nothing.
                                        field.setLat("0");
                                        field.setLon("0");
                                        if (Geocoder.isPresent() && ((MainActivityNew) getActivity()).isNetworkAvailable()) {
                                            Geocoder coder = new Geocoder(getActivity());
                                            Pattern pattern = Pattern
                                                    .compile("^(GIR 0AA)|((([A-PR-UWYZ][0-9][0-9]?)|(([A-PR-UWYZ][A-HK-Y][0-9][0-9]?)|(([A-PR-UWYZ][0-9][A-HJKSTUW])|([A-PR-UWYZ][A-HK-Y][0-9][ABEHMNPRVWXY])))) [0-9][A-BD-HJLNP-UW-Z]{2})");

                                            // Splitting on the pattern leaves the text before the
                                            // first match in patternArray[0]. Removing that text
                                            // leaves the match and what follows, which is
                                            // geocoded. For example, "10 High Street AB1 2DE"
                                            // gives patternArray[0] = "10 High Street ", so "AB1
                                            // 2DE" is looked up.
                                            String[] patternArray = address.split(
                                                    "^(GIR 0AA)|((([A-PR-UWYZ][0-9][0-9]?)|(([A-PR-UWYZ][A-HK-Y][0-9][0-9]?)|(([A-PR-UWYZ][0-9][A-HJKSTUW])|([A-PR-UWYZ][A-HK-Y][0-9][ABEHMNPRVWXY])))) [0-9][A-BD-HJLNP-UW-Z]{2})");

                                            Matcher postcodeMatch = pattern.matcher(address);

                                            if (postcodeMatch.find()) {
                                                // Only the first Geocoder hit is used. It replaces
                                                // the row's text and coordinates with the geocoded
                                                // ones.
                                                List<Address> list2 = coder.getFromLocationName(address.replace(patternArray[0], ""), 1);
                                                if (list2 != null && !list2.isEmpty()) {
                                                    AddressModel model = new AddressModel(list2.get(0), NewBookingDetails.ADDRESS);
                                                    field.setField(model.toString());
                                                    field.setLat("" + list2.get(0).getLatitude());
                                                    field.setLon("" + list2.get(0).getLongitude());
                                                }
                                            }
                                        }
                                        list.add(field);
                                    }
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // Stations are searched only in the local database.
                    list = dbhelper.SearchStations(ToSearch);
                }
                return list;
            } catch (Exception error) {
                error.printStackTrace();
            }
            return null;
        }
    }


}
