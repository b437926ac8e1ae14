/*
 * Drives the settings and info screens of MainActivityNew under Robolectric with a paused looper.
 * It checks what the screens show against what SharedPrefrenceHelper's settings model and the
 * local database hold afterwards. Each test starts the main activity through TestSupport, reaches
 * a screen by clicks and fills fields through the private type helper. It then waits with waitFor
 * for background work to land, such as the vehicle sync, the account check or the contact fetch.
 * The prefs helper builds a new SharedPrefrenceHelper on every call, so each assertion reads the
 * settings as saved at that moment.
 */
package base.mainactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import base.TestSupport;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.ManageAccount;
import base.miscactivities.PaymentType;
import base.miscactivities.UserDetails;
import base.miscactivities.VehicleType;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;
import base.newui.HomeFragment;

import com.raldanix.kingscars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static base.TestSupport.chooseItem;
import static base.TestSupport.click;
import static base.TestSupport.idleFor;
import static base.TestSupport.latestDialog;
import static base.TestSupport.text;
import static base.TestSupport.top;
import static base.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: user details, vehicle type, payment type and the account checked with the
 * stand-in; Info: contact details from the stand-in or the database, the phone picker and
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsAndInfoTest {

	/**
	 * Two numbers joined by a slash; the info screen's phone picker offers them as two separate
	 * items, which the dial test checks.
	 */
	private static final String PHONE = "020 7946 0000/020 7946 0001";

	@Test
	public void settingsSaveDetailsVehicleAndVerifiedAccount() throws Exception {
		final MainActivityNew activity = TestSupport.startMain();
		// Opening settings leaves the user details form on top, so fillUser can find UserDetails
		// straight away.
		SettingsActivity settings = openSettings(activity);
		fillUser(activity, "Ann Lee", "07123 456789", "ann@example.org");
		assertEquals("Ann Lee", text(settings.getView(), R.id.txtUserDetailsShow));
		assertEquals("07123 456789", prefs(activity).getMobile());
		assertEquals("ann@example.org", prefs(activity).getEmail());

		// The sync runs in the background, so waitFor polls the vehicle table until it holds more
		// than one row; the list must contain the wanted vehicle before the scan below can find
		// it.
		click(settings, R.id.btnSync);
		final DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(activity));
		waitFor("vehicles synced", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.getvehiclesCount() > 1;
			}
		});
		click(settings, R.id.vehicle_layout);
		ListView vehicles = (ListView) top(activity, VehicleType.class).getView().findViewById(R.id.list_vehicles);
		// Linear scan for the row named Estate; the index it stops at is the row position passed
		// to performItemClick.
		int estate = 0;
		while (!"Estate".equals(((VehicleModel) vehicles.getAdapter().getItem(estate)).getName())) {
			estate++;
		}
		// performItemClick calls the list's item click listener directly, as a tap on that row
		// would.
		vehicles.performItemClick(null, estate, 0);
		// Idles the paused main looper so work posted by the click runs before the settings view
		// is read.
		idleFor(100);
		assertEquals("Estate", text(settings.getView(), R.id.vehicle_selected));
		assertEquals("Estate", prefs(activity).getVehicleType());

		click(settings, R.id.payment_layout);
		PaymentType payment = top(activity, PaymentType.class);
		// Choosing account payment before any account is verified is refused with a toast, and the
		// payment type stays Cash.
		click(payment, R.id.layAccount);
		assertEquals("Please Manage Account First", ShadowToast.getTextOfLatestToast());
		assertEquals("Cash", prefs(activity).getPaymentType());

		click(payment, R.id.btnManage);
		ManageAccount manage = top(activity, ManageAccount.class);
		// A wrong password first; the refusal arrives asynchronously, so waitFor watches the
		// latest toast rather than asserting at once.
		verify(manage, "1001", "alice", "wrong");
		waitFor("refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Invalid account number login id or password".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(prefs(activity).isVerified());
		// The same account and login with the right password verifies; that also switches payment
		// to Account and stores the web id returned for the account.
		verify(manage, "1001", "alice", "secret1");
		waitFor("verified", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return prefs(activity).isVerified();
			}
		});
		assertEquals("Account", prefs(activity).getPaymentType());
		assertEquals("5001", prefs(activity).getAccountWebID());

		// Clearing asks for confirmation; the positive button resets payment to Cash, drops
		// verification and empties the saved account number.
		click(payment, R.id.btnClear);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals("Cash", prefs(activity).getPaymentType());
		assertFalse(prefs(activity).isVerified());
		assertEquals("", prefs(activity).getAccountNo());
	}

	@Test
	public void userDetailsNeedNameUkMobileAndEmail() {
		MainActivityNew activity = TestSupport.startMain();
		openSettings(activity);
		// A blank name, a five-digit mobile and a blank email give one dialog listing all three
		// errors, and no name is saved.
		fillUser(activity, "", "12345", "");
		String message = shadowOf(latestDialog()).getMessage().toString();
		assertTrue(message, message.contains("Name required."));
		assertTrue(message, message.contains("Valid mobile number required"));
		assertTrue(message, message.contains("Valid e-mail required"));
		assertEquals("", prefs(activity).getName());

		// Accepted mobile spellings: spaces, brackets, an international prefix and plain digits.
		// Each must be saved exactly as typed, and the form is reopened from settings before every
		// round.
		for (String mobile : new String[] { "07123 456 789", "(07123)456789", "+44 7123 456789", "07123456789" }) {
			click(top(activity, SettingsActivity.class), R.id.layUserDetails);
			fillUser(activity, "Bo", mobile, "bo@example.org");
			assertEquals(mobile, prefs(activity).getMobile());
		}
	}

	@Test
	public void infoShowsAndSavesContactDetailsDialsAndGoesBack() throws Exception {
		MainActivityNew activity = TestSupport.startMain();
		// The info screen fetches its contact details in the background; once the phone text
		// appears, the other fields and the stored copy are checked, so the fetched values are
		// both shown and saved.
		click(top(activity, HomeFragment.class), R.id.imgInfo);
		final InfoActivity info = top(activity, InfoActivity.class);
		waitFor("contact details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PHONE.equals(text(info.getView(), R.id.txtCall));
			}
		});
		assertEquals("bookings@dispatch-service.example", text(info.getView(), R.id.txtEmail));
		assertEquals("http://dispatch-service.example", text(info.getView(), R.id.txtWebsite));
		assertEquals("Powered by the local dispatch stand-in", text(info.getView(), R.id.txtPoweredby));
		assertEquals(PHONE, new DatabaseOperations(new DatabaseHelper(activity)).getInfoValues()[0]);

		// Tapping the phone splits PHONE at the slash into two choices; picking index 1 starts an
		// ACTION_DIAL intent whose tel: URI has the number's spaces encoded as %20.
		click(info, R.id.layout_phone);
		assertArrayEquals(new CharSequence[] { "020 7946 0000", "020 7946 0001" }, shadowOf(latestDialog()).getItems());
		chooseItem(1);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020%207946%200001", dial.getData().toString());

		// Back removes InfoActivity, so top finds none.
		click(info, R.id.imgBack);
		assertNull(top(activity, InfoActivity.class));
	}

	@Test
	public void infoFallsBackToSavedDetailsWhenServiceFails() throws Exception {
		MainActivityNew activity = TestSupport.startMain();
		// Saved contact details are inserted first so the screen has something to fall back on.
		new DatabaseOperations(new DatabaseHelper(activity)).inserInfo("01234 567890", "saved@example.org",
				"http://saved.example", "Saved");
		// server.host is pointed at a host that cannot resolve so the service call fails; the old
		// value is put back in finally so later tests still reach the server.
		String host = System.getProperty("server.host");
		System.setProperty("server.host", "invalid.invalid");
		try {
			click(top(activity, HomeFragment.class), R.id.imgInfo);
			final InfoActivity info = top(activity, InfoActivity.class);
			waitFor("saved details", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "01234 567890".equals(text(info.getView(), R.id.txtCall));
				}
			});
			assertEquals("saved@example.org", text(info.getView(), R.id.txtEmail));
			assertEquals("http://saved.example", text(info.getView(), R.id.txtWebsite));
			assertEquals("Saved", text(info.getView(), R.id.txtPoweredby));
		} finally {
			System.setProperty("server.host", host);
		}
	}

	/**
	 * Selects the settings entry through onItemClick with POSITION_SETTINGS, captures the
	 * fragment, then idles 300 ms so the user details form it opens is on top.
	 */
	private static SettingsActivity openSettings(MainActivityNew activity) {
		activity.onItemClick(null, null, MainActivityNew.POSITION_SETTINGS, 0);
		SettingsActivity settings = top(activity, SettingsActivity.class);
		idleFor(300);
		return settings;
	}

	/**
	 * Fills the three fields of the UserDetails form on top and presses Done, leaving validation
	 * and saving to the form.
	 */
	private static void fillUser(MainActivityNew activity, String name, String mobile, String email) {
		UserDetails form = top(activity, UserDetails.class);
		type(form.getView(), R.id.txtName, name);
		type(form.getView(), R.id.txtMobile, mobile);
		type(form.getView(), R.id.txtEmail, email);
		click(form, R.id.btnDone);
	}

	private static void verify(ManageAccount manage, String account, String login, String password) {
		type(manage.getView(), R.id.txtAccountNumber, account);
		type(manage.getView(), R.id.txtLoginId, login);
		type(manage.getView(), R.id.txtPassword, password);
		click(manage, R.id.btnDone);
	}

	/**
	 * Sets the text directly with no key events; text watchers still fire as for any setText.
	 */
	private static void type(View root, int id, String value) {
		((TextView) root.findViewById(id)).setText(value);
	}

	/**
	 * Rereads the settings model from a new helper on each call.
	 */
	private static SettingsModel prefs(MainActivityNew activity) {
		return new SharedPrefrenceHelper(activity).getSettingModel();
	}
}
