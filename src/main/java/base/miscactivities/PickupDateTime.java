/*
 * Dialog that picks a pickup date and time and hands them back to an OnSetResult listener as two
 * formatted strings in an Intent, under KEY_DATE and KEY_TIME. The Done button reads both pickers
 * into a Calendar and accepts only times at least ten minutes ahead, and in the whizcars build at
 * least two hours ahead. ASAP ignores the pickers and uses now plus those same offsets. The
 * pickers are found in onCreateView, so onClick relies on the view having been created first. Each
 * accepted choice dismisses the dialog, even when no listener is set.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.mainactivities.Client;

import com.raldanix.kingscars.R;

import java.util.Calendar;
import java.util.Date;

public class PickupDateTime extends DialogFragment implements View.OnClickListener {

    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    /**
     * Picker values shared between onCreateView and onClick; onClick reads them fresh from the
     * pickers before each use.
     */
    int day, month, year, hour, min, customHour;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private OnSetResult mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar while keeping the current theme.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.new_pickup_date_dialog, container, false);
        ret.findViewById(R.id.btnDone).setOnClickListener(this);
        ret.findViewById(R.id.btnASAP).setOnClickListener(this);
        mTimePicker = (TimePicker) ret.findViewById(R.id.timePicker);
        mDatePicker = (DatePicker) ret.findViewById(R.id.datePicker);

        // Only the whizcars build starts the time picker two hours ahead.
        if ("whizcars".equals(Client.APP)) {
            day = mDatePicker.getDayOfMonth();
            month = mDatePicker.getMonth();
            year = mDatePicker.getYear();
            hour = mTimePicker.getCurrentHour();
            min = mTimePicker.getCurrentMinute();
            // Adding 2 to the hour is not wrapped here, so 23 gives 25.
            customHour = mTimePicker.getCurrentHour() + 2;
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, hour, min);
            mTimePicker.setCurrentHour(customHour);
            mTimePicker.setCurrentMinute(min);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnDone) {

            day = mDatePicker.getDayOfMonth();
            month = mDatePicker.getMonth();
            year = mDatePicker.getYear();
            hour = mTimePicker.getCurrentHour();
            min = mTimePicker.getCurrentMinute();
            Calendar cal = Calendar.getInstance();
            // DatePicker months and Calendar months both count from zero, so the month passes
            // through unchanged. Seconds and milliseconds keep the values from getInstance.
            cal.set(year, month, day, hour, min);

            // Only the whizcars build enforces the two-hour rule.
            if ("whizcars".equals(Client.APP)) {

                //2 hours advance booking
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR, 2);
                Date earliest = calendar.getTime();
                Date bookingDateTime = cal.getTime();

                // Example: at 14:00 the earliest time is 16:00. Picking 15:30 shows the alert and
                // returns nothing, while 16:30 goes on to the ten-minute check.
                if (earliest.after(bookingDateTime)) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(getContext()).setTitle("Alert:").
                                    setMessage("2 hours advance booking.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).setCancelable(false).create().show();
                        }
                    });
                } else {
                    Calendar now = Calendar.getInstance();
                    now.add(Calendar.MINUTE, 10);
                    // Compares against now plus ten minutes: at 14:00 a pick of 14:05 gets the
                    // toast and 14:30 is accepted.
                    if (!cal.before(now)) {
                        Intent intent = new Intent();
                        // Style 2 of getFormattedDate goes under the date key and style 1 under
                        // the time key. Callers read them back with these same constants.
                        intent.putExtra(KEY_DATE, CommonVariables.getFormattedDate(cal, 2));
                        intent.putExtra(KEY_TIME, CommonVariables.getFormattedDate(cal, 1));
                        if (mListener != null)
                            mListener.setResult(intent);
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Please Select Date and time 10 minutes from now", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Every other build only needs the ten-minute margin, with the same result and
                // dismissal as above.
                Calendar now = Calendar.getInstance();
                now.add(Calendar.MINUTE, 10);
                if (!cal.before(now)) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_DATE, CommonVariables.getFormattedDate(cal, 2));
                    intent.putExtra(KEY_TIME, CommonVariables.getFormattedDate(cal, 1));
                    if (mListener != null)
                        mListener.setResult(intent);
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Please Select Date and time 10 minutes from now", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (v.getId() == R.id.btnASAP) {
            // ASAP example: at 14:00 this yields 14:10, or 16:10 in the whizcars build. The
            // pickers are not read.
            Calendar now = Calendar.getInstance();
            if ("whizcars".equals(Client.APP)) {
                now.add(Calendar.HOUR, 2);
            }
            now.add(Calendar.MINUTE, 10);
            Intent intent = new Intent();
            intent.putExtra(KEY_DATE, CommonVariables.getFormattedDate(now, 2));
            intent.putExtra(KEY_TIME, CommonVariables.getFormattedDate(now, 1));
            if (mListener != null)
                mListener.setResult(intent);
            dismiss();
        }
    }

    /**
     * Set this before the user confirms; otherwise the result is dropped, though the dialog still
     * dismisses.
     */
    public void setOnSetResultListener(OnSetResult result) {
        mListener = result;
    }

    /**
     * Pads one-digit numbers with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }
}
