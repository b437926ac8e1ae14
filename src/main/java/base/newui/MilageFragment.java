/*
 * Fragment that pulls a mileage figure out of a journey message passed in its arguments, hands it
 * to MainActivityNew.setMiles under "KEY_Miles", and shows the whole message. onCreate must run
 * before onCreateView, because the displayed text is stored in mMilageText there.
 */
package base.newui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import com.raldanix.kingscars.R;

public class MilageFragment extends Fragment {

    public static final String TAG = MilageFragment.class.getCanonicalName();
    public static final String KEY_MILAGE_TEXT = "keyMilageText";
    private String mMilageText = "";

    public String miles;

    String parts[];

    public MilageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)  {
            String Text = getArguments().getString(KEY_MILAGE_TEXT);
            if (Text != null) {


                Text = Text.replace(",", ".");

                // the mileage is the part after "journey is ", without the trailing " miles."
                parts = Text.split("journey is ");
                // The message must contain "journey is ", or parts has one element and this throws
                // ArrayIndexOutOfBoundsException.
                miles = parts[1];
                // For example, "Your journey is 12,5 miles." becomes "12.5".
                miles = miles.replace(" miles.", "");

                MainActivityNew.setMiles("KEY_Miles", miles, getActivity());


                mMilageText = Text;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout's root view must be a TextView for this cast to succeed.
        TextView ret =  (TextView) inflater.inflate(R.layout.estimated_journey, container, false);

        ret.setText(mMilageText);
        return ret;
    }

}
