/*
 * A helper opened on a context reads a fresh SettingsModel from the preferences on each call and
 * writes one back in a single editor batch. A caller changes a setting by getting the model,
 * setting fields on it, then putting the whole model back.
 */
package base.miscutilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SettingsModel in one shared preferences file, one key per field. A value never saved
 * reads back as "" (the payment type as "Cash", verified as false).
 */
public class SharedPrefrenceHelper {

	/**
	 * Name of the preferences file; settings saved under a different name would not be found here.
	 */
	private static final String PREFS_NAME = "UserSettings";

	/**
	 * These key strings are the names on disk; renaming one makes that field read back as its
	 * default.
	 */
	private static final String KEY_NAME = "Name";
	private static final String KEY_PHONE = "Phone";
	private static final String KEY_MOBILE = "Mobile";
	private static final String KEY_EMAIL = "Email";
	private static final String KEY_VEHICLE_TYPE = "VehicleType";
	private static final String KEY_PAYMENT_TYPE = "PaymentType";
	private static final String KEY_VERIFIED = "Verified";
	private static final String KEY_ACCOUNT_NO = "AccountNo";
	private static final String KEY_LOGIN_ID = "LoginID";
	private static final String KEY_PASSWORD = "Password";
	private static final String KEY_ACCOUNT_WEB_ID = "AccountWebID";

	private SharedPreferences mPreferences;

	public SharedPrefrenceHelper(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Every call builds a new model, so changes made to it are not stored until it is passed to
	 * putSettingModel.
	 */
	public SettingsModel getSettingModel() {
		SettingsModel model = new SettingsModel();
		model.setName(mPreferences.getString(KEY_NAME, ""));
		model.setPhone(mPreferences.getString(KEY_PHONE, ""));
		model.setMobile(mPreferences.getString(KEY_MOBILE, ""));
		model.setEmail(mPreferences.getString(KEY_EMAIL, ""));
		model.setVehicleType(mPreferences.getString(KEY_VEHICLE_TYPE, ""));
		// The "Cash" default here matches the model's own initial payment type.
		model.setPaymentType(mPreferences.getString(KEY_PAYMENT_TYPE, "Cash"));
		model.setVerified(mPreferences.getBoolean(KEY_VERIFIED, false));
		model.setAccountNo(mPreferences.getString(KEY_ACCOUNT_NO, ""));
		model.setLoginID(mPreferences.getString(KEY_LOGIN_ID, ""));
		model.setPassword(mPreferences.getString(KEY_PASSWORD, ""));
		model.setAccountWebID(mPreferences.getString(KEY_ACCOUNT_WEB_ID, ""));
		return model;
	}

	/**
	 * Saves every field at once; a null string removes its key, so it reads back as the default.
	 */
	public void putSettingModel(SettingsModel model) {
		// commit() writes synchronously on the calling thread and returns whether it succeeded;
		// that result is not checked here.
		mPreferences.edit()
				.putString(KEY_NAME, model.getName())
				.putString(KEY_PHONE, model.getPhone())
				.putString(KEY_MOBILE, model.getMobile())
				.putString(KEY_EMAIL, model.getEmail())
				.putString(KEY_VEHICLE_TYPE, model.getVehicleType())
				.putString(KEY_PAYMENT_TYPE, model.getPaymentType())
				.putBoolean(KEY_VERIFIED, model.isVerified())
				.putString(KEY_ACCOUNT_NO, model.getAccountNo())
				.putString(KEY_LOGIN_ID, model.getLoginID())
				.putString(KEY_PASSWORD, model.getPassword())
				.putString(KEY_ACCOUNT_WEB_ID, model.getAccountWebID())
				.commit();
	}
}
