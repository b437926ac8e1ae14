/*
 * Shows the reference number and status of a confirmed booking and records in the MyPrefs shared
 * preferences that the first booking is done. The values come from the arguments under
 * KEY_REFERENCE_NUMBER and KEY_BOOKING_STATUS; without arguments the fragment pops itself. The
 * back image, and in the simplycabs build a home button, both start MainActivityNew. When the
 * fragment is removed, it also unwinds the back stack through the homeStack entry.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.mainactivities.BookingsActivity;
import base.mainactivities.Client;
import base.mainactivities.MainActivityNew;

import com.raldanix.kingscars.R;

public class BookingConfirmed extends Fragment implements View.OnClickListener {

    private static class FragmentGenerator {

        public static final String BOOKING = "booking";

        /**
         * Ignores type and builds a new BookingsActivity on each call.
         */
        public static Fragment getFragment(String type) {
            Fragment ret = new BookingsActivity();
            return ret;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.activity_booking_confirmed, container, false);
        bookingSavedSuccessButnLay = (LinearLayout) ret.findViewById(R.id.bookingSavedSuccessButnLay);
        // Hidden by default, so only the simplycabs branch below reveals it.
        bookingSavedSuccessButnLay.setVisibility(View.GONE);

        // The simplycabs build hides the status block and shows the home button.
        if ("simplycabs".equals(Client.APP)) {
            bookingSavedSuccessButn = (Button) ret.findViewById(R.id.bookingSavedSuccessButn);
            bookingStatusLay = (LinearLayout) ret.findViewById(R.id.bookingStatusLay);
            bookingStatusLay.setVisibility(View.GONE);
            bookingSavedSuccessButnLay.setVisibility(View.VISIBLE);
            bookingSavedSuccessButn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), MainActivityNew.class);
                    // The bookingConfirmed flag is the only difference from the intent the back
                    // image sends.
                    i.putExtra("bookingConfirmed", true);
                    startActivity(i);
                }
            });
        }
        try {
            ret.findViewById(R.id.imgBack).setOnClickListener(this);

            if (getArguments() != null) {
                String refNumber = getArguments().getString(KEY_REFERENCE_NUMBER);
                String status = getArguments().getString(KEY_BOOKING_STATUS);
                ((TextView) ret.findViewById(R.id.txtReference)).setText(refNumber);
                ((TextView) ret.findViewById(R.id.txtStatus)).setText(status);
                // isFirstBooking is written as false each time the screen shows with arguments;
                // apply saves it in the background without blocking the UI thread.
                firstBooking = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                editor = firstBooking.edit();
                // First booking saved
                firstBookingDone = false;
                editor.putBoolean("isFirstBooking", firstBookingDone);
                editor.apply();

            } else {
                dismiss();
            }
            // Consumes every touch on the root so it does not pass on to views beneath.
            ret.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } catch (Exception e) {

            // Any failure while binding is only logged, and the partly bound view is still
            // returned.
            e.printStackTrace();
        }
        return ret;
    }

    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            dismiss();
            // popBackStack is asynchronous, so MainActivityNew is started before the pop actually
            // runs.
            Intent i = new Intent(getActivity(), MainActivityNew.class);
            startActivity(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears everything up to and including the "homeStack" entry when this fragment is
        // removed, whatever way it was left; not when the activity itself goes.
        if (isRemoving())
            getFragmentManager().popBackStack("homeStack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static final String KEY_REFERENCE_NUMBER = "ref";
    public static final String KEY_BOOKING_STATUS = "status";

    Button bookingSavedSuccessButn;
    LinearLayout bookingSavedSuccessButnLay;
    LinearLayout bookingStatusLay;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Holds the MyPrefs preferences opened in onCreateView; editor and firstBookingDone serve only
     * the isFirstBooking write.
     */
    public SharedPreferences firstBooking;
    SharedPreferences.Editor editor;
    boolean firstBookingDone;

}
