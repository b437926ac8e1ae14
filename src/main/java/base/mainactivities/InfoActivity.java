/*
 * Shows a contact and version screen. The version label comes from the package info, and the
 * phone, email, website and powered-by text come from a SOAP GetInfo call run on a background
 * task. A reply with at least four parts split on ">>" is shown and saved to the database, while
 * an empty reply falls back to the values saved earlier. Tapping the phone row dials a number,
 * choosing from a list when the text holds several numbers.
 */
package base.mainactivities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class InfoActivity extends Fragment implements View.OnClickListener{

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View ret = inflater.inflate(R.layout.info_activity,container,false);
		ret.findViewById(R.id.layout_phone).setOnClickListener(this);
		ret.findViewById(R.id.imgBack).setOnClickListener(this);
		// This fallback is shown only if the package lookup throws.
		String appVersion = "1.0";
		try{
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
			appVersion = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView)ret.findViewById(R.id.txtVersion)).setText("V " + appVersion);
		// Returning true consumes every touch that reaches the root, so touches its children don't
		// take go no further, for example to a view beneath it.
		ret.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Starts a new fetch each time the view is created, so a rebuilt view asks the server
		// again.
		new GetWebInfo().execute();
		return ret;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layout_phone){
			final String number = ((TextView)v.findViewById(R.id.txtCall)).getText().toString();
			// Example: "0123 456, 0789 012" splits on the comma into two entries, and each is
			// trimmed before dialling. Text made only of separators gives an empty array and takes
			// the direct-dial branch.
			final String[] numbers = number.split(REGEX_NUMBER_SEPERATORS);
			if(numbers == null || numbers.length <= 0) {
				final Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.fromParts("tel", number.trim(), null));
				startActivity(intent);
			}
			else{
				// A single number also goes through this chooser, because split returns one
				// element when no separator is found.
				new AlertDialog.Builder(getActivity())
						.setTitle("Select Number")
						.setItems(numbers,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.fromParts("tel", numbers[which].trim(), null));
								startActivity(intent);
							}
						}).show();
			}
		}
		else if(v.getId() == R.id.imgBack){
			getFragmentManager().popBackStack();
		}
	}
	/**
	 * A character class matching a comma, a backslash, a forward slash or a hyphen; any of these
	 * divides the phone text.
	 */
	private static final String REGEX_NUMBER_SEPERATORS = "[\\,\\\\\\/\\-]";

	private class GetWebInfo extends AsyncTask<Void,Void,String> {
		private static final String METHOD_NAME = "GetInfo";
		private static final String SOAP_ACTION = "http://tempuri.org/GetInfo";
		/**
		 * Null if building or showing the dialog threw, which onPostExecute checks before
		 * dismissing.
		 */
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
			mProgress = new ProgressDialog(getActivity());
			mProgress.setMessage("Please Wait");
			mProgress.setTitle("Getting Information");
			mProgress.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(final Void... params) {
			String response;
			try {
				// Sends the client id as an integer, plus a key made of the client id joined to
				// fixed text. Any IO, parse or null failure turns into an empty response, which
				// takes the stored-values branch below.
				response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME)
						.setSoapAction(SOAP_ACTION)
						.addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.INTEGER_CLASS)
						.addProperty("encKey",CommonVariables.clientid + "ENC_KEY_SUFFIX",PropertyInfo.STRING_CLASS)
						.getResponse();
			} catch (IOException |XmlPullParserException | NullPointerException e) {
				e.printStackTrace();
				response =  "";
			}
			return response;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if(mProgress != null)
				mProgress.dismiss();
			// Needs at least four parts. Example: "a>>b>>>>d" gives a, b, an empty part and d, so
			// the powered section is hidden. "a>>b>>c>>" gives only three parts because trailing
			// empties are dropped, and the screen stays unchanged without falling back to saved
			// values.
			if(result != null && !result.isEmpty()) {
				final String[] list = result.split(">>");
				if(list != null && list.length >= 4) {
					// getView() is null if the view was destroyed before the task finished, and
					// the NullPointerException catch covers that case.
					try {
						((TextView) getView().findViewById(R.id.txtCall)).setText(list[0]);
						((TextView) getView().findViewById(R.id.txtEmail)).setText(list[1]);
						// An empty third part hides the layout_powered section instead of setting
						// the website text.
						if (list[2].equals(null) || list[2].equals(""))
							getView().findViewById(R.id.layout_powered).setVisibility(View.GONE);
						else {
							((TextView) getView().findViewById(R.id.txtWebsite)).setText(list[2]);
						}
						((TextView) getView().findViewById(R.id.txtPoweredby)).setText(list[3]);
						//SAVE Information to database.
						final DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
						// Saves the four parts so the fallback branch can show them when a later
						// call returns nothing.
						mDb.inserInfo(list[0], list[1], list[2], list[3]);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				final DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
				final String[] values = mDb.getInfoValues();
				// Indexes 0 to 3, so the stored array must hold four entries.
				if(values != null) {
					try {
						((TextView) getView().findViewById(R.id.txtCall)).setText(values[0]);
						((TextView) getView().findViewById(R.id.txtEmail)).setText(values[1]);
						((TextView) getView().findViewById(R.id.txtWebsite)).setText(values[2]);
						((TextView) getView().findViewById(R.id.txtPoweredby)).setText(values[3]);
					}catch (NullPointerException e) {
						e.printStackTrace();

					}
				}
			}
		}
	}
}
