/*
 * Fetches the vehicle list from a SOAP service on a background thread and rebuilds the locally
 * stored vehicles from it. onPreExecute shows a progress dialog unless isFinish is set, and
 * doInBackground returns the raw response text, or null on failure. onPostExecute parses that text
 * as a JSON array, calls deleteVehicle, inserts a default "Any Vehicle Type" row and then one row
 * per server entry, and reports the outcome in a toast. When isFinish is true it then opens
 * MainActivityNew and finishes the calling activity.
 */
package base.databaseoperations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;

import com.support.parser.SoapHelper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class InitializeAppDb extends AsyncTask<Void, Void, String> {

	private static String METHOD_NAME = "GetServerVehicles";
	private ProgressDialog mProgress;
	private Activity mContext;
	/**
	 * When true, no progress dialog is shown, and the calling activity is replaced by
	 * MainActivityNew once the result is handled.
	 */
	private boolean isFinish = false;

	public InitializeAppDb(Activity context, boolean isFinish) {
		mContext = context;
		this.isFinish = isFinish;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (!isFinish) {
				mProgress = new ProgressDialog(mContext);
				mProgress.setTitle("Fetching Vehicle List");
				mProgress.setMessage("Please Wait..");
				mProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		final DatabaseOperations operations = new DatabaseOperations(new DatabaseHelper(mContext));

		if (result != null && !result.isEmpty()) {
			try {
				// Parsing comes before deleteVehicle, so a response that is not a JSON array
				// leaves stored vehicles untouched; a bad element later on stops the loop after
				// some rows are already inserted.
				JSONArray jsonArray = new JSONArray(result);
				operations.deleteVehicle();
				operations.insertVehicle("Any Vehicle Type", "0", "0", "0", "0");

				JSONObject res = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					res = jsonArray.getJSONObject(i);
					String Name = res.getString("Name");
					String TotalPassengers = res.getString("TotalPassengers");
					String TotalHandLuggages = res.getString("TotalHandLuggages");
					String TotalLuggages = res.getString("TotalLuggages");
					String SortOrderNo = res.getString("SortOrderNo");

					// getString turns a JSON null into the text "null", so such entries get a sort
					// order of "0".
					if (SortOrderNo.equals("null")) {
						SortOrderNo = "0";
					}
					operations.insertVehicle(Name, TotalPassengers, TotalHandLuggages, TotalLuggages, SortOrderNo);
				}
				Toast.makeText(mContext, "Application Synced Successfully", Toast.LENGTH_SHORT).show();

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "Error fetching vehicles", Toast.LENGTH_SHORT).show();
			}
		} else
			Toast.makeText(mContext, "Please check internet connection and sync later", Toast.LENGTH_SHORT).show();

		// Runs whether the sync succeeded or not.
		if (this.isFinish) {
			mContext.startActivity(new Intent(mContext, MainActivityNew.class));
			mContext.finish();
		}

		// mProgress stays null when isFinish was true, hence the check.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String response;
		try {
			response = new SoapHelper.Builder(2)
						.addProperty("defaultclientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
						.addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
						.setMethodName(METHOD_NAME, true).getResponse();
		} catch (IOException | XmlPullParserException | NullPointerException e) {
			// A null response, like an empty one, makes onPostExecute show the connection message.
			e.printStackTrace();
			response = null;
		}

		return response;
	}
}
