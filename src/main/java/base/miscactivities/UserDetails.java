/*
 * Non-cancelable dialog that collects the user's name, phone, mobile and e-mail, pre-filled from
 * the stored SettingsModel. The Done button, or the keyboard's done action in any of the four
 * fields, runs one validation routine. On success that routine saves the fields back to the
 * settings, passes them to an OnSetResult listener as Intent extras and dismisses. On failure it
 * shows an alert listing what is wrong. The back image dismisses without saving.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import base.CommonVariables;
import base.OnSetResult;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;

import java.util.regex.Pattern;

public class UserDetails extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    public static final String TAG_USER_BACKSTACK = "userStack";
    public static final String KEY_USER_NAME = "keyUserName";
    public static final String KEY_USER_EMAIL = "keyUserEmail";
    public static final String KEY_USER_MOBILE = "keyUserMobile";
    public static final String KEY_USER_PHONE = "keyUserPhone";
    public static final String KEY_FIRST_TIME = "keyFirstTime";
    private OnSetResult mListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // With cancel turned off, neither the back key nor a touch outside closes the dialog; only
        // the back image or a successful Done does.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.activity_user_detail, container, false);
        ret.findViewById(R.id.imgBack).setOnClickListener(this);
        ret.findViewById(R.id.btnDone).setOnClickListener(this);
        SettingsModel model = new SharedPrefrenceHelper(getActivity()).getSettingModel();
        TextView name = (TextView) ret.findViewById(R.id.txtName);
        TextView phone = (TextView) ret.findViewById(R.id.txtPhone);
        TextView mobile = (TextView) ret.findViewById(R.id.txtMobile);
        TextView email = (TextView) ret.findViewById(R.id.txtEmail);
        name.setText(model.getName());
        phone.setText(model.getPhone());
        mobile.setText(model.getMobile());
        email.setText(model.getEmail());
        // The same listener is on all four fields, so pressing done on any of them submits the
        // whole form.
        name.setOnEditorActionListener(this);
        phone.setOnEditorActionListener(this);
        mobile.setOnEditorActionListener(this);
        email.setOnEditorActionListener(this);
        //set font while initializing
        CommonVariables.setFont(getActivity(), name, CommonVariables.FontType.Regular);
        CommonVariables.setFont(getActivity(), mobile, CommonVariables.FontType.Regular);
        CommonVariables.setFont(getActivity(), phone, CommonVariables.FontType.Regular);
        CommonVariables.setFont(getActivity(), email, CommonVariables.FontType.Regular);
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            btnDoneClicked();
        } else if (v.getId() == R.id.imgBack) {
            dismiss();
        }
    }

    private void btnDoneClicked() {
        // Fields are read through getView, so this only works while the dialog's view exists.
        boolean isNameEmpty = ((TextView) getView().findViewById(R.id.txtName)).getText().toString().isEmpty();
        boolean isValidEmail = true, isValidPhoneNumber = true;
        String emailText = ((TextView) getView().findViewById(R.id.txtEmail)).getText().toString();
        // The e-mail passes on any non-empty text; no format is checked here.
        if (emailText.isEmpty()) {
            isValidEmail = false;
        }
        String mobileText = ((TextView) getView().findViewById(R.id.txtMobile)).getText().toString();
        // The whole string must match: +44 then 7 and three digits, or 07 and three digits with
        // optional brackets, followed by two groups of three digits with optional spaces. "07123
        // 456 789", "(07123) 456789" and "+44 7123 456789" match; "7123456789" does not. The phone
        // field is not checked at all.
        isValidPhoneNumber = Pattern.matches("^(\\+44\\s?7\\d{3}|\\(?07\\d{3}\\)?)\\s?\\d{3}\\s?\\d{3}$", mobileText);
        if (!isNameEmpty && isValidEmail && isValidPhoneNumber) {

            // Reloads the settings here, so only these four fields change and every other stored
            // setting is written back as it was.
            SettingsModel model = new SharedPrefrenceHelper(getActivity()).getSettingModel();
            String name = ((TextView) getView().findViewById(R.id.txtName)).getText().toString();
            String phone = ((TextView) getView().findViewById(R.id.txtPhone)).getText().toString();
            String mobile = ((TextView) getView().findViewById(R.id.txtMobile)).getText().toString();
            String email = ((TextView) getView().findViewById(R.id.txtEmail)).getText().toString();
            model.setName(name);
            model.setPhone(phone);
            model.setMobile(mobile);
            model.setEmail(email);
            new SharedPrefrenceHelper(getActivity()).putSettingModel(model);

            // Saving happens before this check, so the details are stored even when no listener is
            // set.
            if (mListener != null) {
                Intent intent = new Intent();
                intent.putExtra(KEY_USER_NAME, name);
                intent.putExtra(KEY_USER_EMAIL, email);
                intent.putExtra(KEY_USER_MOBILE, mobile);
                intent.putExtra(KEY_USER_PHONE, phone);
                mListener.setResult(intent);
            }
            dismiss();
        } else {
            // Example: an empty name and mobile "123" give "User details are missing.", a blank
            // line, then "Name required." and "Valid mobile number required". The lines follow the
            // order name, mobile, e-mail.
            String message = "User details are missing.\n";
            if (isNameEmpty) {
                message += "\nName required.";
            }
            if (!isValidPhoneNumber) {
                message += "\nValid mobile number required";
            }
            if (!isValidEmail) {
                message += "\nValid e-mail required";
            }
            new AlertDialog.Builder(getActivity()).setTitle("User Details").setMessage(message).setPositiveButton("OK", null).show();
        }
    }

    public void setOnSetResultListener(OnSetResult listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnDoneClicked();
        }
        // Returning false leaves the action unconsumed, so the text view's default handling for it
        // still runs after validation.
        return false;
    }
}
