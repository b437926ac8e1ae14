/*
 * Launch screen that decides where startup goes. onCreate counts stored vehicles and prepares the
 * addresses database. On Android 6.0 or later without fine location, it asks for location
 * permission through a dialog that cannot be dismissed. Once the permission question is settled,
 * whether granted, denied or already held, a vehicle count of zero runs InitializeAppDb, and any
 * other count opens MainActivityNew and finishes this activity.
 */
package base.mainactivities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;

import com.raldanix.kingscars.R;

import java.io.IOException;

public class SplashActivity extends Activity {

	private DatabaseOperations mDatabaseOperations;
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Read in onCreate before any permission prompt, so onRequestPermissionsResult can use it
	 * later.
	 */
	int vcount ;
	private static final int INITIAL_REQUEST=1337;
	private static final int LOCATION_REQUEST=INITIAL_REQUEST+1;
	private static final String[] INITIAL_PERMS={
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	private static final String[] LOCATION_PERMS={
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Never assigned, so it keeps the int default 0; the same value is sent with the request and
	 * compared in the result handler, so the two match.
	 */
	int REQUEST_LOCATION;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mDatabaseHelper = new DatabaseHelper(this);
		mDatabaseOperations = new DatabaseOperations(mDatabaseHelper);
		// Zero stored vehicles means the app data has to be initialized before the main screen
		// opens.
		vcount  = mDatabaseOperations.getvehiclesCount();
		try {
			AddressesDatabase dbhelper = new AddressesDatabase(this);
			dbhelper.createDataBase();
		} catch (IOException e) {
			// A failure here is only printed, and startup goes on.
			e.printStackTrace();
		}
		// Runtime permissions exist from API 23, so older versions skip the prompt entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!canAccessLocation()) {
				// Because the dialog is not cancelable, pressing OK is the only way forward, and
				// it always leads to the permission request.
				new AlertDialog.Builder(this).setTitle("Location Permission")
						.setMessage("Location access is required to show map within the app.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								requestPermissions(LOCATION_PERMS,REQUEST_LOCATION);
							}
						}).setCancelable(false).create().show();
			} else {
				// When permission is already held on API 23+, only the vehicle count decides too.
				if (vcount == 0) {
					new InitializeAppDb(this, true).execute();
				} else {
					startActivity(new Intent(SplashActivity.this, MainActivityNew.class));
					finish();
				}
			}
		} else {
			if (vcount == 0) {
				new InitializeAppDb(this, true).execute();
			} else {
				startActivity(new Intent(SplashActivity.this, MainActivityNew.class));
				finish();
			}
		}

	}
	/**
	 * Only fine location is checked; coarse location is not consulted.
	 */
	private boolean canAccessLocation() {
		return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
	}

	private boolean hasPermission(String perm) {
		return(PackageManager.PERMISSION_GRANTED==ContextCompat.checkSelfPermission(this, perm));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		if (requestCode==REQUEST_LOCATION) {
			// Both outcomes continue the same way, so a denied permission does not block startup.
			if (grantResults.length==1 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
			{
				if (vcount == 0) {
					new InitializeAppDb(this, true).execute();
				} else {
					startActivity(new Intent(SplashActivity.this, MainActivityNew.class));
					finish();
				}
			} else {
				if (vcount == 0) {
					new InitializeAppDb(this, true).execute();
				} else {
					startActivity(new Intent(SplashActivity.this, MainActivityNew.class));
					finish();
				}
			}
		}
	}
}
