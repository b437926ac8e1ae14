/*
 * Collects where a flight is coming from and its flight number in a dialog, and returns both as
 * Intent extras to an OnSetResult listener when saved. Cancel closes it with no result.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import base.OnSetResult;

import com.raldanix.kingscars.R;

public class FlightNo extends DialogFragment implements View.OnClickListener {

    /**
     * Listener to listen to the activity results
     */
    private OnSetResult mListener;

    /**
     * Key to send back flight number
     */
    public static final String KEY_FLIGHT_NO = "keyFlightNo";
    /**
     * Key for the origin text typed into txtAddress.
     */
    public static final String KEY_COMING_FROM = "keyComingFrom";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before the dialog is created, so it shows no title bar.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.flight_dialog, container, false);
        ret.findViewById(R.id.btnSave).setOnClickListener(this);
        ret.findViewById(R.id.btnCancel).setOnClickListener(this);

        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {

            String address = ((TextView) getView().findViewById(R.id.txtAddress)).getText().toString();
            String flightNumber = ((TextView) getView().findViewById(R.id.txtFlightNumber)).getText().toString();
            boolean isArrived = ((ToggleButton) getView().findViewById(R.id.tooglebtn)).isChecked();

            Intent intent = new Intent();
            // When the toggle is checked, both extras are sent as empty strings whatever was
            // typed. When it is unchecked, the typed origin and flight number go back as entered.
            if (isArrived) {
                intent.putExtra(KEY_COMING_FROM, "");
                intent.putExtra(KEY_FLIGHT_NO, "");
            } else {
                intent.putExtra(KEY_COMING_FROM, address);
                intent.putExtra(KEY_FLIGHT_NO, flightNumber);
            }

            // A missing listener means the values are dropped, yet the dialog still closes.
            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();
        } else if (v.getId() == R.id.btnCancel) {
            dismiss();
        }
    }

    /**
     * Set the result listener to get the entered result
     *
     * @param onSetResult Listener. Pass null while clearning the activity
     */
    public void setOnSetResultListener(OnSetResult onSetResult) {
        // Replaces any earlier listener; passing null stops results from being delivered.
        mListener = onSetResult;
    }
}
