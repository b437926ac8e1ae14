package base.miscactivities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.GetGoogleDirections;

import com.raldanix.kingscars.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.support.parser.SoapHelper;
import com.support.socket.ClientSocket;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Tracks a booked job on a map, polling the web service every 20 seconds for status and driver
 * details, and polling the driver directly every 2 seconds once on route with a known driver
 * address.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class JobTracking extends Fragment implements View.OnClickListener,
        OnMapReadyCallback, Runnable {

    /**
     * Status strings compared with server replies; matching is exact and case-sensitive.
     */
    private static final String POB = "PassengerOnBoard";
    private static final String ARRIVED = "Arrived";
    private static final String ONROUTE = "OnRoute";
    private static final String COMPLETED = "Completed";


    /**
     * Progress Bar to show while fetching status
     */
    private ProgressBar mProgressBar;

    /**
     * {@link SupportMapFragment} object to fetch the map and show markers
     */
    private SupportMapFragment mGoogleMap;

    /**
     * {@link GoogleMap} object to get the details of the loaded map
     */
    private GoogleMap mMap;

    /**
     * Handler to handle the {@link Runnable} to update the status periodically
     */
    private Handler mUpdateHandler;

    /**
     * Status of the current job, e.g. OnRoute, Arrived, PassengerOnBoard or Completed
     */
    private String mDriverStatus;

    /**
     * Ip address of the driver once job is been started
     */
    private String mDriverIp;

    /**
     * Id of the driver
     */
    private String mDriverId;

    /**
     * Name of the driver
     */
    private String mDriverName;

    /**
     * Details of the booking being tracked
     */
    private BookingDetailsModel mBookingDetails;

    /**
     * Marker to show the vehicle position on map
     */
    private Marker mDriverMarker;

    /**
     * boolean to check whether the message is already shown to the user
     */
    private boolean isMessageShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.activity_job_tracking, container, false);
        if (getArguments() != null) {
            mBookingDetails = (BookingDetailsModel) getArguments().getSerializable("keyReviewBundle");
            ret.findViewById(R.id.imgBack).setOnClickListener(this);
            mProgressBar = (ProgressBar) ret.findViewById(R.id.progressBar1);
            mProgressBar.setVisibility(View.VISIBLE);

            mGoogleMap = new SupportMapFragment();

            // The map fragment is added through the child manager into R.id.map, so it goes
            // with this fragment.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.map, mGoogleMap, null)
                    .commit();

            mGoogleMap.getMapAsync(this);

            ret.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            dismiss();
        }
        return ret;
    }

    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    /**
     * The status is shown and also saved against the booking reference in the local database.
     */
    private void updateStatus(String status) {
        if (getView() != null && mBookingDetails != null) {
            ((TextView) getView().findViewById(R.id.JT_jstatus)).setText(status);
            DatabaseOperations mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
            mDatabaseOperations.UpdateBookingStatus(status, mBookingDetails.getRefrenceNo());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop; without this the runnable keeps firing after the fragment is
        // gone.
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            dismiss();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mProgressBar.setVisibility(View.GONE);
            ArrayList<String> params = new ArrayList<>();
            // Pickup and drop go first, then any via points, as "lat,lon" strings for the
            // directions task.
            params.add(mBookingDetails.getPickupLat() + "," + mBookingDetails.getPickupLon());
            params.add(mBookingDetails.getDropLat() + "," + mBookingDetails.getDropLon());
            if (mBookingDetails.getViaPoints() != null && !mBookingDetails.getViaPoints().isEmpty()) {
                for (String via : mBookingDetails.getViaPoints()) {
                    params.add(via);
                }
            }
            String[] paramsString = new String[params.size()];
            for (int i = 0; i < params.size(); i++) {
                paramsString[i] = params.get(i);
            }
            mMap = googleMap;
            new GetGoogleDirections(getActivity(), mMap, true).execute(paramsString);

            // Polling starts only once the map is ready, so marker updates always have a map.
            mUpdateHandler = new Handler();
            mUpdateHandler.post(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        //        Remove all callbacks from handler
        if (mUpdateHandler != null) {
            // Clears pending posts first so one pass never leaves two delayed runs queued.
            mUpdateHandler.removeCallbacks(this);
        }

        /***
         * Unless the driver is on route with a known address or the job is completed, ask the
         * server for the status
         */
        if (mDriverStatus != null && !mDriverStatus.isEmpty()) {

            //  status is on route
            if (mDriverStatus.equals(ONROUTE)) {
                //  Track the driver directly once its ip address is known
                if (mDriverIp != null && !mDriverIp.isEmpty()) {
                    String stringToSend = "request app tracking="
                            + mDriverId + "="
                            + mDriverName + "="
                            + mBookingDetails.getRefrenceNo();
                    new GetDriverPosition().execute(stringToSend, mDriverIp);
                    // While on route with a known driver, only the direct driver poll repeats
                    // every 2 seconds and the web status is not fetched.
                    mUpdateHandler.postDelayed(this, 2000);
                    return;
                }
                // Without the driver's address the web status is asked for below.
            } else if (mDriverStatus.equals(ARRIVED) || mDriverStatus.equals(POB)) {
                // The arrival alert is shown once even though polling continues through arrived
                // and passenger on board.
                if (!isMessageShown) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Driver has arrived enjoy your journey.")
                            .setTitle("Driver Arrived")
                            .setPositiveButton("OK", null)
                            .show();
                    isMessageShown = true;
                }
            } else if (mDriverStatus.equals(COMPLETED)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Your job has been completed")
                        .setTitle("Job Completed")
                        .setPositiveButton("OK", null)
                        .show();
                // After completion nothing is reposted, so polling stops for good.
                return;
            }
        }
        // Reached with no status yet, on route without the driver's address, or with arrived or
        // on board; all need the server to learn the next status.
        new GetStatusWeb().execute();
        //                        Poll the server again after 20 seconds
        mUpdateHandler.postDelayed(this, 20000);

    }

    /**
     * Fetches job status from the web service; a reply with commas fills status, driver id, name
     * and address in that order.
     */
    public class GetStatusWeb extends AsyncTask<Void, Void, String> {

        private static final String METHOD_NAME = "GetStatus";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            // A null or empty result leaves the previous status unchanged, so the next poll
            // behaves the same.
            if (result != null && !result.isEmpty()) {
                if (result.contains(",")) {
                    String[] parsedResponse = result.split(",");
                    // Replies with commas but fewer than four fields are ignored entirely.
                    if (parsedResponse != null && parsedResponse.length >= 4) {
                        mDriverStatus = parsedResponse[0];
                        mDriverId = parsedResponse[1];
                        mDriverName = parsedResponse[2];
                        mDriverIp = parsedResponse[3];

                        if (getView() != null) {
                            ((TextView) getView().findViewById(R.id.JT_dname)).setText(mDriverName);
                            updateStatus(mDriverStatus);
                        }
                    }
                } else {
//                    Only status is returned by the server instead of details
                    mDriverStatus = result;
                    updateStatus(mDriverStatus);
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;

            try {
                response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                        .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                        .addProperty("refNo", mBookingDetails.getRefrenceNo(), PropertyInfo.INTEGER_CLASS)
                        .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                        .getResponse();
            } catch (IOException | XmlPullParserException | NullPointerException e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Asks the driver's host for its position off the main thread; a reply of at least four '='
     * separated fields moves the marker and shows the status.
     */
    public class GetDriverPosition extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            return ClientSocket.process(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (response != null && !response.isEmpty() && response.contains("=")) {
                String[] splitted = response.split("=");
                // A reply needs at least four '=' separated fields; only the first three
                // are used, as latitude, longitude and status.
                if (splitted != null && splitted.length >= 4) {
                    String lat = splitted[0];
                    String lon = splitted[1];
                    String status = splitted[2];

                    mDriverStatus = status;

                    updateStatus(mDriverStatus);

                    try {
                        double latD = Double.parseDouble(lat);
                        double lonD = Double.parseDouble(lon);

                        if (mDriverMarker == null && mMap != null) {
                            LatLng position = new LatLng(latD, lonD);
                            mDriverMarker = mMap.addMarker(new MarkerOptions()
                                    .position(position)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.brown)));
                        }

                        if (mDriverMarker != null) {
                            mDriverMarker.setPosition(new LatLng(latD, lonD));
                            // Zoom 18 keeps the camera close in on the driver on each
                            // update.
                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latD, lonD), 18f);
                            mMap.animateCamera(update);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
