/*
 * Renders each vehicle model as a single text row and highlights the row whose name matches the
 * vehicle type saved in shared preferences. The platform's one-line list layout supplies the
 * TextView. Each time a row is bound, the stored settings are read again and that row's colours
 * are chosen from the comparison. Bold styling is applied only when a row view is first created,
 * and recycled views keep it.
 */
package base.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import base.CommonVariables;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;

import com.raldanix.kingscars.R;

import java.util.List;

public class AllVehicleAdaptor extends ArrayAdapter<VehicleModel> {
    public AllVehicleAdaptor(Context context, List<VehicleModel> vehiclelist) {
        super(context, android.R.layout.simple_list_item_1, vehiclelist);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reading the settings on every bind means a changed vehicle type shows up on the next
        // redraw without rebuilding the adapter.
        SettingsModel UserSetting = new SharedPrefrenceHelper(getContext()).getSettingModel();
        String vehicleNames = getItem(position).getName();
        if (convertView == null) {
            // Only a fresh row is created by the base ArrayAdapter and given the bold font; a
            // recycled view already has it.
            convertView = super.getView(position, convertView, parent);
            CommonVariables.setFont(getContext(), convertView, CommonVariables.FontType.Bold);
            ((TextView) convertView).setTextColor(Color.BLACK);
        }
        ((TextView) convertView).setText(vehicleNames);
        // Colours are set on every call in both branches because a recycled view may still carry
        // the highlight of another row. For example, name "Saloon" with stored type "Saloon" gets
        // app_main, and any other name gets app_grey.
        if (vehicleNames.equals(UserSetting.getVehicleType())) {
            // The getColor overload that takes a theme exists from API 23, so older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_main, null));
                ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white, null));
            }
            else
            {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_main));
                ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_grey, null));
                ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white, null));
            }
            else
            {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_grey));
                ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white));
            }
        }
        return convertView;
    }
}
