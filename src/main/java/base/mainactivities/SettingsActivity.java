/*
 * Fragment that shows the stored payment type, user name and vehicle type, and opens sub-screens
 * to change them. onCreateView reads the values once from SharedPrefrenceHelper's settings model,
 * wires every row to onClick, and 300 ms later clicks the user details row itself. onClick swaps
 * the chosen sub-screen into the contentDetails container. The vehicle and user details screens
 * call back into setResult, which updates the shown text and, when the fragment was opened with
 * KEY_REDIRECTED true, sends the host activity to its home item.
 */
package base.mainactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.InitializeAppDb;
import base.miscactivities.PaymentType;
import base.miscactivities.UserDetails;
import base.miscactivities.VehicleType;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;

public class SettingsActivity extends Fragment implements View.OnClickListener, OnSetResult {
    /**
     * Argument key read in onCreate; when true, a non-empty user name arriving in setResult leads
     * on to the home screen.
     */
    public static final String KEY_REDIRECTED = "keyRedirected";
    /**
     * Stays false when the fragment has no arguments or the key is absent, since getBoolean then
     * returns false.
     */
    private boolean isRedirected = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isRedirected = getArguments().getBoolean(KEY_REDIRECTED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.settings_activity2, container, false);
        ret.findViewById(R.id.menu_btn).setOnClickListener(this);
        ret.findViewById(R.id.btnSync).setOnClickListener(this);
        ret.findViewById(R.id.vehicle_layout).setOnClickListener(this);
        ret.findViewById(R.id.payment_layout).setOnClickListener(this);
        ret.findViewById(R.id.layUserDetails).setOnClickListener(this);

        TextView payment_text = (TextView) ret.findViewById(R.id.payment_text);
        TextView vehicle_text = (TextView) ret.findViewById(R.id.vehicle_text);
        TextView payment_cash = (TextView) ret.findViewById(R.id.payment_cash);
        TextView userDetails = (TextView) ret.findViewById(R.id.txtUserDetails);
        TextView userDetailsShow = (TextView) ret.findViewById(R.id.txtUserDetailsShow);
        TextView userCarDetails = (TextView) ret.findViewById(R.id.vehicle_selected);

        CommonVariables.setFont(getActivity(), payment_text, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), vehicle_text, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), payment_cash, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), userDetails, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), userDetailsShow, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), userCarDetails, CommonVariables.FontType.Bold);

        // Values are read only once, here; later changes reach the screen only through setResult.
        SettingsModel model = new SharedPrefrenceHelper(getActivity()).getSettingModel();
        payment_cash.setText(model.getPaymentType());
        userDetailsShow.setText(model.getName());
        // An empty stored vehicle type is shown as "Any Vehicle Type", and any other value is
        // shown unchanged; getVehicleType must not return null or isEmpty throws.
        userCarDetails.setText(model.getVehicleType().isEmpty() ? "Any Vehicle Type" : model.getVehicleType());


        // Open the user details screen shortly after the view is shown, unless the screen was left
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isAdded keeps the delayed click from running once the fragment has left its
                // activity, where onClick would have no host.
                if (isAdded())
                    ret.findViewById(R.id.layUserDetails).performClick();
            }
        }, 300);

        return ret;
    }


    @Override
    public void onClick(View v) {
        // This is a plain if, not part of the else-if chain, so after the drawer toggles the chain
        // below is still tested, but none of its ids match menu_btn.
        if (v.getId() == R.id.menu_btn) {
            ((MainActivityNew) getActivity()).toggleDrawer();
        }
        if (v.getId() == R.id.btnSync) {
            // Runs the same initialization task that the splash screen starts, here with false as
            // its second argument.
            new InitializeAppDb(getActivity(), false).execute();
        } else if (v.getId() == R.id.vehicle_layout) {
            VehicleType vehicleDialog = new VehicleType();
            vehicleDialog.setOnSetListener(this);
            Bundle bundle = new Bundle();
            bundle.putBoolean("keyFromSettings", true);
            vehicleDialog.setArguments(bundle);
            // The listener lets VehicleType report the chosen vehicle through setResult. replace
            // is called without addToBackStack, so the sub-screen simply takes over
            // contentDetails.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).replace(R.id.contentDetails, vehicleDialog, null).commit();
        } else if (v.getId() == R.id.payment_layout) {
            PaymentType typefrag = new PaymentType();
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).replace(R.id.contentDetails, typefrag, null).commit();
        } else if (v.getId() == R.id.layUserDetails) {
            UserDetails details = new UserDetails();
            details.setOnSetResultListener(this);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).replace(R.id.contentDetails, details, null).commit();
        }
    }

    /**
     * Callback from VehicleType and UserDetails. A null intent or null or empty extras leave the
     * current text as it is. getView must be non-null, so the callback has to arrive while this
     * fragment's view still exists.
     */
    @Override
    public void setResult(Intent intent) {
        if (intent != null) {
            if (intent.getStringExtra("keyVehicleSelected") != null && !intent.getStringExtra("keyVehicleSelected").isEmpty())
                ((TextView) getView().findViewById(R.id.vehicle_selected)).setText(intent.getStringExtra("keyVehicleSelected"));
            if (intent.getStringExtra("keyUserName") != null && !intent.getStringExtra("keyUserName").isEmpty()) {
                ((TextView) getView().findViewById(R.id.txtUserDetailsShow)).setText(intent.getStringExtra("keyUserName"));
                // Only a non-empty user name triggers the redirect. onItemClick gets null for both
                // view arguments and POSITION_HOME as the position, so the host must accept nulls
                // there.
                if (isRedirected)
                    ((MainActivityNew) getActivity()).onItemClick(null, null, MainActivityNew.POSITION_HOME, 0);
            }
        }
    }
}
