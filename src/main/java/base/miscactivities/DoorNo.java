/*
 * Asks for a door number in a dialog that can show an address, and hands the typed text back to an
 * OnSetResult listener as an Intent extra. The same KEY_DOOR_NUMBER key carries the address in
 * through the arguments and the door number out in the result.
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

import base.OnSetResult;

import com.raldanix.kingscars.R;

/**
 * Door number dialog
 */
public class DoorNo extends DialogFragment implements View.OnClickListener {

    /**
     * Key to send door number
     */
    public static final String KEY_DOOR_NUMBER = "keyDoorNumber";

    /**
     * Listener to send result to parent activity
     */
    private OnSetResult mListener;

    /**
     * Address from which dialog is opened
     */
    private String mAddress = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives an untitled dialog with the platform dialog theme; the style is set in onCreate
        // because it must be in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        if (getArguments() != null) {
            mAddress = getArguments().getString(KEY_DOOR_NUMBER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.door_dialog, container, false);
        ret.findViewById(R.id.btnSave).setOnClickListener(this);
        ret.findViewById(R.id.btnCancel).setOnClickListener(this);
        // The address label is overwritten only when an address came in; otherwise the layout's
        // own text stays.
        if (!mAddress.isEmpty()) {
            ((TextView) ret.findViewById(R.id.txtAddress)).setText(mAddress);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {
            String doorNumber = ((TextView) getView().findViewById(R.id.txtDoorNo)).getText().toString();
            Intent intent = new Intent();
            intent.putExtra(KEY_DOOR_NUMBER, doorNumber);
            // Without a listener the entered number is dropped, but the dialog still closes.
            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();
        } else if (v.getId() == R.id.btnCancel) {
            // Cancel closes the dialog without calling the listener.
            dismiss();
        }
    }

    /**
     * Set the result listener to get the entered result
     *
     * @param onSetResult Listener. Pass null while clearning the activity
     */
    public void setOnSetResultListener(OnSetResult onSetResult) {
        mListener = onSetResult;
    }
}
