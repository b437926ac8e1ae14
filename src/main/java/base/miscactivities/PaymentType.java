/*
 * Dialog that lets the user choose between cash and account payment, and manage or wipe stored
 * account credentials. All of this is kept in the SettingsModel, which is read and written through
 * SharedPrefrenceHelper. Creating the view wires four clickable views to one onClick handler and
 * highlights whichever payment type is stored. Each click reloads the settings, changes them and
 * writes them back, so the dialog holds no settings state of its own between clicks. Account
 * payment can only be chosen once the stored settings are marked verified, and the clear action
 * undoes that flag.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;

public class PaymentType extends DialogFragment implements android.view.View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.activity_payment_type, container, false);
        ret.findViewById(R.id.btnClear).setOnClickListener(this);
        ret.findViewById(R.id.btnManage).setOnClickListener(this);
        ret.findViewById(R.id.txtCash).setOnClickListener(this);
        ret.findViewById(R.id.layAccount).setOnClickListener(this);
        // Marks the stored choice as selected before the view is returned, so the dialog opens
        // with the saved payment type highlighted.
        InitializeUi(ret);
        return ret;
    }

    private void InitializeUi(View parent) {
        SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
        final SettingsModel userSettings = helper.getSettingModel();
        String ptype = userSettings.getPaymentType();
        // A null type, or any value other than "Cash" or "Account", leaves both views in whatever
        // selected state the layout gave them.
        if (ptype != null) {
            if (ptype.equals("Cash")) {
                parent.findViewById(R.id.txtCash).setSelected(true);
                parent.findViewById(R.id.layAccount).setSelected(false);
            } else if (ptype.equals("Account")) {
                parent.findViewById(R.id.txtCash).setSelected(false);
                parent.findViewById(R.id.layAccount).setSelected(true);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        final SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
        final SettingsModel userSettings = helper.getSettingModel();
        if (v.getId() == R.id.btnClear) {
            // The confirm callback writes back the settings snapshot loaded when the clear button
            // was tapped, not a fresh copy.
            new AlertDialog.Builder(getActivity()).setTitle("Confirm").setMessage("Are you sure you want to clear data?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    userSettings.setVerified(false);
                    userSettings.setLoginID("");
                    userSettings.setAccountWebID("");
                    userSettings.setAccountNo("");
                    userSettings.setPassword("");
                    // Payment falls back to "Cash" together with clearing verification, because
                    // the account option in this dialog refuses unverified settings.
                    userSettings.setPaymentType("Cash");
                    helper.putSettingModel(userSettings);
                    Toast.makeText(getActivity(), "Account details cleared.", Toast.LENGTH_SHORT).show();
                    // Hides the tapped clear button and shows the manage button. It then re-runs
                    // InitializeUi on the current view, so Cash is now highlighted.
                    v.setVisibility(View.GONE);
                    getView().findViewById(R.id.btnManage).setVisibility(View.VISIBLE);
                    InitializeUi(getView());
                }
            }).setNegativeButton("No", null).show();
        } else if (v.getId() == R.id.btnManage) {
            new ManageAccount().show(getFragmentManager(), null);
        } else if (v.getId() == R.id.txtCash) {
            userSettings.setPaymentType("Cash");
            helper.putSettingModel(userSettings);
            // Only the choice is saved here; closing relies on popping the fragment manager's back
            // stack.
            getFragmentManager().popBackStack();
        } else if (v.getId() == R.id.layAccount) {
            // Without verification nothing is saved and the back stack is not popped, so the
            // dialog stays open showing the toast.
            if (userSettings.isVerified()) {
                userSettings.setPaymentType("Account");
                helper.putSettingModel(userSettings);
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), "Please Manage Account First", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
