/*
 * onCreate copies the booking from the arguments, swapping its ends when asked, and onCreateView
 * fills the labels from that copy through showBooking. The Book button runs SaveBookingTask. Its
 * onPreExecute captures the journey type, fare and stored account id on the main thread,
 * doInBackground posts every booking field to SaveBooking, and onPostExecute reads the reply.
 * mBooking is the state all of these share. A numeric reply is written onto it, stored in the
 * local database, and BookingConfirmed is then added over the content view.
 */
package base.newui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.BookingConfirmed;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.raldanix.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows a booking before it is sent. Unless opened review-only, the Book button sends it to the
 * service, stores it in the local bookings table under the reference the service returns and
 * shows BookingConfirmed.
 */
public class ReviewBooking extends Fragment implements View.OnClickListener {

	/** The BookingDetailsModel to show. */
	public static final String KEY_REVIEW_BUNDLE = "keyReviewBundle";
	/** True hides the Book button. */
	public static final String KEY_REVIEW_ONLY = "keyReviewOnly";
	/** True swaps pickup and dropoff before the booking is shown. */
	public static final String KEY_REVERSE_BOOKING = "ReverseBooking";

	/**
	 * Status given to a newly saved booking, both in the local row and in the confirmation
	 * screen's arguments.
	 */
	private static final String STATUS_WAITING = "Waiting";
	/**
	 * Only this exact payment type makes the task send the account id from the saved settings.
	 */
	private static final String PAYMENT_ACCOUNT = "Account";

	/**
	 * This screen's own copy: reverse may change it, showBooking reads it, and the task writes the
	 * reference and status onto it before inserting it.
	 */
	private BookingDetailsModel mBooking;
	/**
	 * Stays false when there are no arguments or the key is absent, because getBoolean defaults to
	 * false.
	 */
	private boolean isReviewOnly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the screen shows an empty model, and both review-only and reverse stay
		// false.
		BookingDetailsModel booking = null;
		boolean reverse = false;
		if (getArguments() != null) {
			booking = (BookingDetailsModel) getArguments().getSerializable(KEY_REVIEW_BUNDLE);
			isReviewOnly = getArguments().getBoolean(KEY_REVIEW_ONLY);
			reverse = getArguments().getBoolean(KEY_REVERSE_BOOKING);
		}
		// The screen works on a copy: callers pass models that stay in their own lists.
		mBooking = booking != null ? new BookingDetailsModel(booking) : new BookingDetailsModel();
		// Swapping here, before any view exists, means the booking that is shown and the booking
		// that is sent are the same.
		if (reverse) {
			reverse(mBooking);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View ret = inflater.inflate(R.layout.activity_review_booking, container, false);
		ret.findViewById(R.id.imgBack).setOnClickListener(this);
		ret.findViewById(R.id.btnBook).setOnClickListener(this);
		if (isReviewOnly) {
			// Only the button is hidden; its click listener stays set but a gone view gets no
			// taps.
			ret.findViewById(R.id.btnBook).setVisibility(View.GONE);
		}
		// Consumes every touch so taps do not reach the screens underneath this overlay.
		ret.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		showBooking(ret);
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBack) {
			// Pops the top back stack entry, which leaves this overlay.
			getFragmentManager().popBackStack();
		} else if (v.getId() == R.id.btnBook) {
			// Each tap starts a new task; while the request runs, the non-cancelable progress
			// dialog from onPreExecute is shown over the screen.
			new SaveBookingTask().execute();
		}
	}

	private void showBooking(View ret) {
		// Door "12" and address "High St" give "12 High St"; a blank door gives the address alone.
		String pickup = withDoor(mBooking.getFromAddressDoorNO(), mBooking.getFromAddress());
		// The door field may already hold the flight number; it is then not repeated.
		String flight = mBooking.getFromAddressFlightNo();
		// For example, door "BA12" with flight "BA12" shows the flight once, inside the door
		// prefix, while door "" with flight "BA12" appends a "Flight: BA12" line.
		if (!isEmpty(flight) && !flight.equals(mBooking.getFromAddressDoorNO())) {
			pickup += "\nFlight: " + flight;
		}
		setText(ret, R.id.txtPickup, pickup);

		// Via points are shown one per line; a null or empty list hides the whole via row.
		if (mBooking.getViaPoints() != null && !mBooking.getViaPoints().isEmpty()) {
			setText(ret, R.id.txtVia, TextUtils.join("\n", mBooking.getViaPoints()));
		} else {
			ret.findViewById(R.id.layVia).setVisibility(View.GONE);
		}

		setText(ret, R.id.txtDropoff, withDoor(mBooking.gettoAddressDoorNO(), mBooking.gettoAddress()));

		// No date means as soon as possible.
		if (isEmpty(mBooking.getPickUpDate()) && isEmpty(mBooking.getPickUpTime())) {
			setText(ret, R.id.txtDateTime, "ASAP");
		} else {
			// When only one part is set, the join is trimmed, so time "10:30" with date "" shows
			// "10:30".
			setText(ret, R.id.txtDateTime, (mBooking.getPickUpDate() + " " + mBooking.getPickUpTime()).trim());
		}

		setText(ret, R.id.txtCar, mBooking.getCar());
		setText(ret, R.id.txtPassengers, mBooking.getPassengers());
		setText(ret, R.id.txtLuggages, mBooking.getluggages());
		setText(ret, R.id.txtHandLuggages, mBooking.getHandluggages());

		// journey type 2 is a return journey
		if (mBooking.getJournyType() == 2) {
			setText(ret, R.id.txtFareLabel, "Return Fare");
		} else {
			setText(ret, R.id.txtFareLabel, "One Way Fare");
		}
		// getFare uses the same type-2 rule as the label above, so the label and the amount always
		// agree.
		setText(ret, R.id.txtFare, "\u00a3 " + getFare());

		setText(ret, R.id.txtName, mBooking.getCusomerName());
		setText(ret, R.id.txtMobile, mBooking.getCusomerMobile());
		setText(ret, R.id.txtEmail, mBooking.getCusomerEmail());
		setText(ret, R.id.txtPaymentType, mBooking.getPaymentType());
	}

	/**
	 * The fare of the journey type: the return fare for type 2, the one-way fare otherwise.
	 */
	private String getFare() {
		// Every type other than 2, including 0 and 1, uses the one-way fare.
		return mBooking.getJournyType() == 2 ? mBooking.getReturnFare() : mBooking.getOneWayFare();
	}

	/**
	 * Swaps pickup and dropoff: addresses, doors, types and coordinates. The flight number and
	 * "coming from" belong to the old pickup only, so they are cleared.
	 */
	private static void reverse(BookingDetailsModel booking) {
		// The pickup values are held in locals first because the setters below overwrite them in
		// place.
		String fromAddress = booking.getFromAddress();
		String fromDoor = booking.getFromAddressDoorNO();
		String fromType = booking.getFromAddressType();
		String pickupLat = booking.getPickupLat();
		String pickupLon = booking.getPickupLon();

		booking.setFromAddress(booking.gettoAddress());
		booking.setFromAddressDoorNO(booking.gettoAddressDoorNO());
		booking.setFromAddressType(booking.gettoAddressType());
		booking.setPickupLat(booking.getDropLat());
		booking.setPickupLon(booking.getDropLon());

		booking.settoAddress(fromAddress);
		booking.settoAddressDoorNO(fromDoor);
		booking.settoAddressType(fromType);
		booking.setDropLat(pickupLat);
		booking.setDropLon(pickupLon);

		booking.setFromAddressFlightNo("");
		booking.setFromAddressCommingFrom("");
	}

	private static String withDoor(String door, String address) {
		if (isEmpty(door)) {
			return address;
		}
		return door + " " + address;
	}

	private static void setText(View ret, int id, String text) {
		((TextView) ret.findViewById(id)).setText(text);
	}

	private static boolean isEmpty(String text) {
		// Whitespace-only text counts as empty, so a door of "  " adds no prefix.
		return text == null || text.trim().isEmpty();
	}

	/**
	 * Sends the booking with the service method SaveBooking. A reply of digits only is the new
	 * reference number; anything else is a refusal and keeps this screen.
	 */
	private class SaveBookingTask extends AsyncTask<Void, Void, String> {
		/**
		 * SoapHelper also derives the reply element it reads, SaveBookingResult, from this name.
		 */
		private static final String METHOD_NAME = "SaveBooking";
		private ProgressDialog mDialog;
		/**
		 * Stays "" unless the payment type is Account, and is then sent as an empty accountWebId.
		 */
		private String mAccountWebId = "";
		/**
		 * Normalised to 1 or 2: type 2 stays 2 and any other value becomes 1; on success this
		 * value is also written back onto the booking.
		 */
		private int mJourneyType;
		private String mFare;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Anything the task needs from the context is read here, on the main thread.
			mJourneyType = mBooking.getJournyType() == 2 ? 2 : 1;
			mFare = getFare();
			if (PAYMENT_ACCOUNT.equals(mBooking.getPaymentType())) {
				// The account id comes from the stored settings, not from the booking.
				mAccountWebId = new SharedPrefrenceHelper(getActivity()).getSettingModel().getAccountWebID();
			}
			// If the dialog cannot be shown, the error is only logged and the request still runs;
			// onPostExecute checks mDialog for null.
			try {
				mDialog = new ProgressDialog(getActivity());
				mDialog.setTitle("Saving Booking");
				mDialog.setMessage("Please wait..");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String response;
			try {
				// Builder(2) tries to connect at most twice. Properties go into the envelope in
				// the order added, a null value is sent as "", and hashKey is always sent empty.
				response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
						.addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
						.addProperty("fromAddress", mBooking.getFromAddress(), PropertyInfo.STRING_CLASS)
						.addProperty("fromDoorNo", mBooking.getFromAddressDoorNO(), PropertyInfo.STRING_CLASS)
						.addProperty("fromFlightNo", mBooking.getFromAddressFlightNo(), PropertyInfo.STRING_CLASS)
						.addProperty("fromComingFrom", mBooking.getFromAddressCommingFrom(), PropertyInfo.STRING_CLASS)
						.addProperty("fromType", mBooking.getFromAddressType(), PropertyInfo.STRING_CLASS)
						.addProperty("pickupLat", mBooking.getPickupLat(), PropertyInfo.STRING_CLASS)
						.addProperty("pickupLon", mBooking.getPickupLon(), PropertyInfo.STRING_CLASS)
						.addProperty("toAddress", mBooking.gettoAddress(), PropertyInfo.STRING_CLASS)
						.addProperty("toDoorNo", mBooking.gettoAddressDoorNO(), PropertyInfo.STRING_CLASS)
						.addProperty("toType", mBooking.gettoAddressType(), PropertyInfo.STRING_CLASS)
						.addProperty("dropLat", mBooking.getDropLat(), PropertyInfo.STRING_CLASS)
						.addProperty("dropLon", mBooking.getDropLon(), PropertyInfo.STRING_CLASS)
						.addProperty("via", mBooking.getViaAddString(), PropertyInfo.STRING_CLASS)
						.addProperty("pickupDate", mBooking.getPickUpDate(), PropertyInfo.STRING_CLASS)
						.addProperty("pickupTime", mBooking.getPickUpTime(), PropertyInfo.STRING_CLASS)
						.addProperty("vehicle", mBooking.getCar(), PropertyInfo.STRING_CLASS)
						.addProperty("passengers", mBooking.getPassengers(), PropertyInfo.STRING_CLASS)
						.addProperty("luggages", mBooking.getluggages(), PropertyInfo.STRING_CLASS)
						.addProperty("handLuggages", mBooking.getHandluggages(), PropertyInfo.STRING_CLASS)
						.addProperty("journeyType", mJourneyType, PropertyInfo.INTEGER_CLASS)
						.addProperty("fare", mFare, PropertyInfo.STRING_CLASS)
						.addProperty("customerName", mBooking.getCusomerName(), PropertyInfo.STRING_CLASS)
						.addProperty("customerPhone", mBooking.getCusomerPhone(), PropertyInfo.STRING_CLASS)
						.addProperty("customerMobile", mBooking.getCusomerMobile(), PropertyInfo.STRING_CLASS)
						.addProperty("customerEmail", mBooking.getCusomerEmail(), PropertyInfo.STRING_CLASS)
						.addProperty("paymentType", mBooking.getPaymentType(), PropertyInfo.STRING_CLASS)
						.addProperty("accountWebId", mAccountWebId, PropertyInfo.STRING_CLASS)
						.addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
						.getResponse();
			} catch (IOException | XmlPullParserException | NullPointerException e) {
				e.printStackTrace();
				// A failed call returns null, which onPostExecute treats like an empty reply and
				// answers with the connection message.
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the lifecycle check, so it is not left on screen when
			// the fragment has gone.
			if (mDialog != null)
				mDialog.dismiss();
			// The screen may have been left while the request ran.
			if (getActivity() == null || !isAdded())
				return;
			// " 1234 " trims to "1234" and counts as a reference; "Invalid account" is shown as a
			// refusal; null or "" gives the connection message.
			String reply = result == null ? "" : result.trim();
			if (reply.matches("\\d+")) {
				// Reference, status and normalised journey type are set on the copy before the
				// insert, so the local row matches what was sent.
				mBooking.setRefrenceNo(reply);
				mBooking.setStatus(STATUS_WAITING);
				mBooking.setJournyType(mJourneyType);
				// The local database write happens on the main thread, before the confirmation
				// screen is added.
				new DatabaseOperations(new DatabaseHelper(getActivity())).insertBooking(mBooking);

				BookingConfirmed confirmed = new BookingConfirmed();
				Bundle args = new Bundle();
				args.putString(BookingConfirmed.KEY_REFERENCE_NUMBER, reply);
				args.putString(BookingConfirmed.KEY_BOOKING_STATUS, STATUS_WAITING);
				confirmed.setArguments(args);
				// Adds the confirmation over android.R.id.content without removing this screen.
				// The fall animations are used both for entering and for popping, and popping the
				// entry returns here.
				getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
						.add(android.R.id.content, confirmed, null)
						.addToBackStack(null).commit();
			} else if (!reply.isEmpty()) {
				// The service's refusal text is shown as received, and the screen stays open so
				// the booking can be sent again.
				Toast.makeText(getActivity(), "Booking not saved: " + reply,
						Toast.LENGTH_LONG).show();
			} else {
				// Covers both a failed request (null) and a blank result.
				Toast.makeText(getActivity(),
						"Problems in saving booking. Please check your internet connection",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
