/*
 * Shows a list of vehicles with their one-way and return fares, lets the user pick a journey type
 * for each row, and books one vehicle. The fare list and a booking model come in through the
 * fragment arguments, and the list feeds AnyVehicleFareAdapter. The adapter's shared click handler
 * keeps each row's radio choice on its fare item. Book Now writes the chosen vehicle into that
 * booking model and stacks a ReviewBooking fragment over android.R.id.content with the model in
 * its arguments. Missing or unreadable arguments, and the back image, pop this fragment off the
 * back stack.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import base.miscutilities.AnyVehicleFareModel;
import base.miscutilities.BookingDetailsModel;
import base.newui.ReviewBooking;

import com.raldanix.kingscars.R;

import java.util.ArrayList;
import java.util.List;

public class AllVehicleFares extends Fragment implements View.OnClickListener {

    /**
     * Booking details from the arguments; each Book Now press writes the picked vehicle into this
     * one object before putting it in the review fragment's arguments.
     */
    private BookingDetailsModel mBookingModel;
    public static final String KEY_FARE_LIST = "keyFareList";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.activity_all_vehicle_fares, container, false);

        if (getArguments() != null) {
            try {
                // Both values must be present; a wrong type throws ClassCastException, caught
                // below, and the fragment pops itself instead of showing.
                ArrayList<AnyVehicleFareModel> fareList = (ArrayList<AnyVehicleFareModel>) getArguments().getSerializable(KEY_FARE_LIST);
                mBookingModel = (BookingDetailsModel) getArguments().getSerializable("keyReviewBundle");
                if (fareList != null && mBookingModel != null) {
                    ListView mListView = (ListView) ret.findViewById(R.id.listAvailableVehicle);
                    // The layout id goes only to ArrayAdapter; getView inflates its own row
                    // layout, so this id does not shape the rows.
                    mListView.setAdapter(new AnyVehicleFareAdapter(getActivity(), android.R.layout.simple_list_item_1, fareList));
                    ret.findViewById(R.id.imgBack).setOnClickListener(this);
                } else {
                    dismiss();
                }
                // Returning true consumes every touch on the root, so touches on empty areas do
                // not pass on to views beneath.
                ret.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } catch (ClassCastException e) {
                e.printStackTrace();
                dismiss();
            }
        } else {
            dismiss();
        }
        return ret;
    }

    /**
     * Pops the top back stack entry; onCreateView calls it before returning the view when the
     * arguments are unusable.
     */
    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            dismiss();
        }
    }

    private class AnyVehicleFareAdapter extends ArrayAdapter<AnyVehicleFareModel> implements View.OnClickListener {

        public AnyVehicleFareAdapter(Context context, int resource, List<AnyVehicleFareModel> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View viewIn, ViewGroup parent) {
            View ret = viewIn;
            // Listeners are attached only when a row is inflated and recycled rows keep them, so
            // the tags below are refreshed on every bind to let the shared handler read the
            // current position.
            if (ret == null) {
                ret = getActivity().getLayoutInflater().inflate(R.layout.anyvehicle_list_layout, parent, false);
                ret.findViewById(R.id.btnBookNow).setOnClickListener(this);
                ret.findViewById(R.id.rdoOneWay).setOnClickListener(this);
                ret.findViewById(R.id.rdoReturn).setOnClickListener(this);
            }
            ret.findViewById(R.id.btnBookNow).setTag(position);
            ret.findViewById(R.id.rdoOneWay).setTag(position);
            ret.findViewById(R.id.rdoReturn).setTag(position);
            // The row's choice is bound from its item too; the radio group clears the other one.
            ((RadioButton) ret.findViewById(getItem(position).isOneWayFareCheaked() ? R.id.rdoOneWay : R.id.rdoReturn)).setChecked(true);
            ((TextView) ret.findViewById(R.id.txtCarName)).setText(getItem(position).getName());
            ((TextView) ret.findViewById(R.id.txtPassengers)).setText(getItem(position).getTotalPassengers() + " Passengers");
            ((TextView) ret.findViewById(R.id.txtSuitCases)).setText(getItem(position).getSuitCase() + " Luggages");
            ((TextView) ret.findViewById(R.id.txtLuggages)).setText(getItem(position).getHandLuggagese() + " Hand Luggages");
            ((TextView) ret.findViewById(R.id.txtReturnFare)).setText("\u00a3 " + getItem(position).getReturnFare());
            ((TextView) ret.findViewById(R.id.txtOneWayFare)).setText("\u00a3 " + getItem(position).getSingleFare());
            return ret;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnBookNow) {
                ReviewBooking booking = new ReviewBooking();
                Bundle bundle = new Bundle();
                bundle.putBoolean("keyReviewOnly", false);
                // Each control's tag holds its row position; for example, Book Now in the third
                // row carries 2, so getItem finds that row's fare item.
                String car = getItem((Integer) v.getTag()).getName();
                String oneWay = getItem((Integer) v.getTag()).getSingleFare();
                String returnFare = getItem((Integer) v.getTag()).getReturnFare();
                String passengers = getItem((Integer) v.getTag()).getTotalPassengers();
                String luggages = getItem((Integer) v.getTag()).getSuitCase();
                String luggagese = getItem((Integer) v.getTag()).getHandLuggagese();
                // Journey type is coded 1 for one-way and 2 otherwise, taken from the flag the
                // radio handlers keep on the item.
                int journeyType = getItem((Integer) v.getTag()).isOneWayFareCheaked() ? 1 : 2;
                mBookingModel.setCar(car);
                mBookingModel.setOneWayFare(oneWay);
                mBookingModel.setReturnFare(returnFare);
                mBookingModel.setPassengers(passengers);
                mBookingModel.setluggages(luggages);
                mBookingModel.setHandluggages(luggagese);
                mBookingModel.setJournyType(journeyType);
                bundle.putSerializable("keyReviewBundle", mBookingModel);
                booking.setArguments(bundle);
                // Because the transaction uses add with addToBackStack, this list stays underneath
                // and going back from the review returns here.
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, booking, null)
                        .addToBackStack(null)
                        .commit();
            } else if (v.getId() == R.id.rdoOneWay) {
                ((RadioButton) v).setChecked(true);
                // Storing the choice on the item keeps it when the row is recycled, since getView
                // re-checks the radio from this flag.
                getItem((Integer) v.getTag()).setOneWayFareCheaked(true);
            } else if (v.getId() == R.id.rdoReturn) {
                ((RadioButton) v).setChecked(true);
                getItem((Integer) v.getTag()).setReturnFareCheaked(true);
            }
        }
    }
}
