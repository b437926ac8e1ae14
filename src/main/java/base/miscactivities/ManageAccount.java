/*
 * Shows a dialog that collects an account number, login ID and password, checks them with the
 * remote VerifyAccount SOAP method, and saves them to the stored settings when the reply starts
 * with the account marker. onClick checks that the three fields are filled and then starts a new
 * VerifyAccountTask. The task shows a progress dialog, calls the service off the main thread, and
 * then parses the reply and reports the outcome in toasts. The credentials pass through the task's
 * fields: doInBackground fills them and onPostExecute reads them.
 */
package base.miscactivities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables.FontType;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

import static base.CommonVariables.localid;
import static base.CommonVariables.setFont;

public class ManageAccount extends DialogFragment implements View.OnClickListener {

    /**
     * A reply must start with this marker before it is accepted. It is also saved as the payment
     * type once the account is verified.
     */
    public static final String ACCOUNT = "Account";
    public static final String CASH = "Cash";

    private static final String METHOD_NAME = "VerifyAccount";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar and keeps the current theme. It sits in onCreate because
        // the style must be set before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.account_manage_activity, container, false);

        setFont(getActivity(), ret.findViewById(R.id.txtAccountNumber), FontType.Bold);

        setFont(getActivity(), ret.findViewById(R.id.txtLoginId), FontType.Bold);

        setFont(getActivity(), ret.findViewById(R.id.txtPassword), FontType.Bold);

        // Both clickable views lead to onClick below, which tells them apart by view id.
        ret.findViewById(R.id.btnDone).setOnClickListener(this);

        ret.findViewById(R.id.imgBack).setOnClickListener(this);

        return ret;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnDone) {
            // The fields are read through getView(), so this only works after onCreateView has
            // returned its view.
            String AccountNoS = ((TextView) getView().findViewById(R.id.txtAccountNumber)).getText().toString();
            String LoginIDS = ((TextView) getView().findViewById(R.id.txtLoginId)).getText().toString();
            String PasswordS = ((TextView) getView().findViewById(R.id.txtPassword)).getText().toString();
            // The check only rejects exactly empty text, so a field holding only spaces passes and
            // is sent.
            if (AccountNoS.equals("") || LoginIDS.equals("") || PasswordS.equals("")) {
                Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_SHORT).show();
            } else {
                // The three values are passed as one String[] inside the varargs array.
                // doInBackground finds them in params[0], in the order account, login, password.
                new VerifyAccountTask().execute(new String[][]{{AccountNoS, LoginIDS, PasswordS}});
            }
        } else if (v.getId() == R.id.imgBack) {
            dismiss();
        }
    }

    /**
     * An AsyncTask instance can run only once, so each tap on Done builds a new one.
     */
    private class VerifyAccountTask extends AsyncTask<String[], Void, String> {

        private ProgressDialog mProgressDialog;

        /**
         * doInBackground fills these and onPostExecute reads them. AsyncTask runs onPostExecute on
         * the main thread after the background work ends.
         */
        private String mPassword = "", mLogin = "", mAccount = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If building the dialog fails, the error is logged and the task carries on
                // without a dialog. onPostExecute allows for this by checking for null.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setTitle("Verifying Account");
                mProgressDialog.setMessage("Verifynig..");
                // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null or empty reply means the call failed or returned nothing. Text with a comma
            // is split on commas, and any other text is shown as it is. For example, "Account,42"
            // stores 42 as the web ID and marks the account verified, while "Error,bad login" is
            // shown whole in a toast.
            if (response != null && !response.isEmpty() && response.contains(",")) {
                String[] ParsedResponse = response.split(",");
                if (ParsedResponse != null && ParsedResponse[0].equals(ACCOUNT)) {
                    // Takes the settings model from the helper, changes the account fields on it,
                    // and writes it back with putSettingModel.
                    SettingsModel userSettings = new SharedPrefrenceHelper(getActivity()).getSettingModel();
                    // A reply such as "Account," splits into one element, because split drops
                    // trailing empty strings. In that case nothing is saved and no toast appears;
                    // only the progress dialog closes.
                    if (ParsedResponse.length > 1) {
                        userSettings.setAccountWebID(ParsedResponse[1]);
                        Toast.makeText(getActivity(), "Account Verified", Toast.LENGTH_SHORT).show();
                        userSettings.setVerified(true);
                        userSettings.setAccountNo(mAccount);
                        userSettings.setLoginID(mLogin);
                        userSettings.setPassword(mPassword);
                        userSettings.setPaymentType(ManageAccount.ACCOUNT);
                        new SharedPrefrenceHelper(getActivity()).putSettingModel(userSettings);
                    }

                } else {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                }
            } else if (response != null && !response.isEmpty()) {
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Unable to connect to service, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }

            // This runs after every branch, so the dialog closes on success and on failure alike.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String[]... params) {
            String[] values = params[0];
            // With fewer than three values the method returns null, which onPostExecute reports as
            // a connection failure.
            if (values != null && values.length >= 3) {

                try {
                    mAccount = values[0];
                    mLogin = values[1];
                    mPassword = values[2];

                    // The request carries localid as the client ID plus the three credentials.
                    // hashKey joins the same four values in that order, so 7, "A1", "bob", "pw"
                    // give "7A1bobpw".
                    return new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true).addProperty
                            ("defaultClientId", localid, PropertyInfo.INTEGER_CLASS).
                            addProperty("accountNumber", mAccount, PropertyInfo.STRING_CLASS).addProperty("loginId", mLogin, PropertyInfo.STRING_CLASS).
                            addProperty("password", mPassword, PropertyInfo.STRING_CLASS).addProperty("hashKey", localid + mAccount + mLogin + mPassword, PropertyInfo.STRING_CLASS).getResponse();

                } catch (IOException | XmlPullParserException e) {
                    // Network and XML parse errors fall through to return null, which is also
                    // shown as a connection failure.
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
