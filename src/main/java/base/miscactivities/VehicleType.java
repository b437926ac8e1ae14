/*
 * Dialog listing vehicles read from the local database and reporting the tapped vehicle's name to
 * an OnSetResult listener under KEY_VEHICLE_SELECTED. When opened from settings, the tapped name
 * is also saved as the stored vehicle type. That is the default unless the arguments set
 * KEY_FROM_SETTING to false. An empty or null list shows a toast and dismisses the dialog right
 * after its view is created.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import base.OnSetResult;
import base.adapters.AllVehicleAdaptor;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;

import com.raldanix.kingscars.R;

import java.util.List;

public class VehicleType extends DialogFragment {

    public static final String KEY_VEHICLE_SELECTED = "keyVehicleSelected";
    public static final String KEY_FROM_SETTING = "keyFromSettings";
    private List<VehicleModel> vehiclelist;
    private SharedPrefrenceHelper Prefrence;
    private SettingsModel userSettings;
    private ListView VehicleListView;
    private OnSetResult mListener;
    /**
     * Stays true when there are no arguments or they hold no KEY_FROM_SETTING value.
     */
    private boolean isFromSettings = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.activity_vehicle_type, container, false);
        Prefrence = new SharedPrefrenceHelper(getActivity());
        // Settings are loaded once here, and this same object is changed and saved when a vehicle
        // is tapped.
        userSettings = Prefrence.getSettingModel();
        VehicleListView = (ListView) ret.findViewById(R.id.list_vehicles);
        if (getArguments() != null) {
            isFromSettings = getArguments().getBoolean(KEY_FROM_SETTING, true);
        }
        vehiclelist = new DatabaseOperations(new DatabaseHelper(getActivity())).getAllVehicles();
        AllVehicleAdaptor AllVehicleAdaptor = new AllVehicleAdaptor(getActivity(), vehiclelist);
        VehicleListView.setAdapter(AllVehicleAdaptor);
        // The click listener is only attached when there are vehicles, so an empty list never
        // reaches vehiclelist.get.
        if (vehiclelist != null && !vehiclelist.isEmpty()) {
            VehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isFromSettings) {
                        // The position indexes vehiclelist directly, because the adapter was built
                        // from the same list.
                        userSettings.setVehicleType(vehiclelist.get(position).getName());
                        Prefrence.putSettingModel(userSettings);
                    }
                    if(mListener!=null){
                        Intent intent =new Intent();
                        intent.putExtra(KEY_VEHICLE_SELECTED, vehiclelist.get(position).getName());
                        mListener.setResult(intent);
                    }
                    dismiss();
                }
            });
        } else {
            Toast.makeText(getActivity(), "No available vehicle. Please sync from settings", Toast.LENGTH_SHORT).show();
            dismiss();
        }
        return ret;
    }

    /**
     * Set this before the user taps a vehicle. Without it, the choice is still saved when opened
     * from settings, but nothing is reported.
     */
    public void setOnSetListener(OnSetResult listener) {
        this.mListener=listener;
    }
}
