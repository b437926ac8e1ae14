/*
 * Converts between the app's models (bookings, favourite addresses as LocAndField, vehicles) and
 * the tables DatabaseHelper defines. Both booking tables go through one pair of converters,
 * toValues to write and fromCursor to read, so a new booking field must be added in both places.
 * List fields are flattened into one text column by join and rebuilt by split. Reads pass every
 * text through nz, so callers get "" instead of null. Writes that replace a row (favourite
 * bookings, favourite addresses, contact details) run their delete and insert in one transaction.
 */
package base.databaseoperations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.miscutilities.VehicleModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads and writes the app's tables through a {@link DatabaseHelper}. Every value goes into the
 * statements as a parameter. The database is left open after each call: one helper can be used
 * from the UI thread and a worker thread at once, and closing it in one would break the other.
 */
public class DatabaseOperations {

	/**
	 * Joins the via points in one column. Addresses never contain it; it is also the separator
	 * the booking service is sent.
	 */
	private static final String VIA_SEPARATOR = ">>>";

	/**
	 * Joins the quote form of the via points ("address<<<type>>>"), which itself contains the
	 * via separator; addresses never span lines.
	 */
	private static final String QUOTE_SEPARATOR = "\n";

	/**
	 * Statuses are compared after LOWER(), so these constants must stay lower case; stored
	 * "Cancelled" or "COMPLETED" then still match.
	 */
	private static final String STATUS_CANCELLED = "cancelled";
	private static final String STATUS_COMPLETED = "completed";

	/**
	 * SQLiteOpenHelper keeps its opened database, so repeated getReadableDatabase and
	 * getWritableDatabase calls here reuse one connection rather than opening new ones.
	 */
	private final DatabaseHelper mHelper;

	public DatabaseOperations(DatabaseHelper helper) {
		mHelper = helper;
	}

	/**
	 * Stores a booked job with every field of the model, including its reference number and
	 * status.
	 *
	 * @return the new row id, or -1 when the insert failed
	 */
	public long insertBooking(BookingDetailsModel booking) {
		// ref_no has no unique constraint, so storing the same booking twice gives two rows, and
		// the status, fare and delete methods below then change both.
		return mHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_BOOKINGS, null,
				toValues(booking));
	}

	/**
	 * Bookings whose status is neither cancelled nor completed (case aside), newest first.
	 */
	public ArrayList<BookingDetailsModel> getActiveBookings() {
		// For example status "Completed" lowers to "completed" and is left out; an empty status is
		// in neither list and so counts as active.
		return queryBookings(DatabaseHelper.TABLE_BOOKINGS, "LOWER(" + DatabaseHelper.COLUMN_STATUS
				+ ") NOT IN (?, ?)", new String[] { STATUS_CANCELLED, STATUS_COMPLETED });
	}

	/**
	 * Cancelled and completed bookings (case aside), newest first.
	 */
	public ArrayList<BookingDetailsModel> getHistoryBookings() {
		// The same two statuses in the same case-insensitive test, so every booking falls in
		// exactly one of the active and history lists.
		return queryBookings(DatabaseHelper.TABLE_BOOKINGS, "LOWER(" + DatabaseHelper.COLUMN_STATUS
				+ ") IN (?, ?)", new String[] { STATUS_CANCELLED, STATUS_COMPLETED });
	}

	/**
	 * A reference number that matches no row changes nothing and raises no error.
	 */
	public void UpdateBookingStatus(String status, String refNo) {
		updateBookingColumn(DatabaseHelper.COLUMN_STATUS, status, refNo);
	}

	/**
	 * Replaces the one-way fare of a booking.
	 */
	public void UpdateBookingFares(String fare, String refNo) {
		updateBookingColumn(DatabaseHelper.COLUMN_ONE_WAY_FARE, fare, refNo);
	}

	/**
	 * Replaces the return fare of a booking.
	 */
	public void UpdateBookingReturnFares(String fare, String refNo) {
		updateBookingColumn(DatabaseHelper.COLUMN_RETURN_FARE, fare, refNo);
	}

	/**
	 * Removes every booking row with this reference number.
	 */
	public void DeleteBooking(String refNo) {
		mHelper.getWritableDatabase().delete(DatabaseHelper.TABLE_BOOKINGS,
				DatabaseHelper.COLUMN_REF_NO + " = ?", new String[] { nz(refNo) });
	}

	/**
	 * Shared by the three update methods, each passing one DatabaseHelper column constant. A null
	 * refNo becomes "" and so matches the rows stored without a reference number.
	 */
	private void updateBookingColumn(String column, String value, String refNo) {
		ContentValues values = new ContentValues();
		values.put(column, nz(value));
		mHelper.getWritableDatabase().update(DatabaseHelper.TABLE_BOOKINGS, values,
				DatabaseHelper.COLUMN_REF_NO + " = ?", new String[] { nz(refNo) });
	}

	/**
	 * Stores a booking as a favourite, in the order the bookings list passes its fields. A
	 * favourite already stored under the same reference number is replaced. Each argument is the
	 * booking field its name gives.
	 */
	public void insertFavourites(String refNo, String pickupDate, String pickupTime,
			String returnDate, String returnTime, String journeyType, String fromDoorNo,
			String toDoorNo, String fromFlightNo, String fromComingFrom, String fromAddress,
			String toAddress, String customerName, String customerMobile, String customerPhone,
			String car, String customerEmail, String status, String oneWayFare, String returnFare,
			String fromType, String toType, String dropLat, String dropLon, String pickupLat,
			String pickupLon, ArrayList<String> viaPoints, String paymentType) {
		// The fields are first gathered into a model so the favourite is written by the same
		// toValues as a booking. Passengers, luggages, hand luggages and the quote form of the via
		// points are not among the arguments and are not set here.
		BookingDetailsModel favourite = new BookingDetailsModel();
		favourite.setRefrenceNo(nz(refNo));
		favourite.setPickUpDate(nz(pickupDate));
		favourite.setPickUpTime(nz(pickupTime));
		favourite.setReturnDate(nz(returnDate));
		favourite.setReturnTime(nz(returnTime));
		// The journey type arrives as text: " 2 " gives 2 after trimming, while "", null or "one"
		// give 0.
		favourite.setJournyType(parseInt(journeyType));
		favourite.setFromAddressDoorNO(nz(fromDoorNo));
		favourite.settoAddressDoorNO(nz(toDoorNo));
		favourite.setFromAddressFlightNo(nz(fromFlightNo));
		favourite.setFromAddressCommingFrom(nz(fromComingFrom));
		favourite.setFromAddress(nz(fromAddress));
		favourite.settoAddress(nz(toAddress));
		favourite.setCusomerName(nz(customerName));
		favourite.setCusomerMobile(nz(customerMobile));
		favourite.setCusomerPhone(nz(customerPhone));
		favourite.setCar(nz(car));
		favourite.setCusomerEmail(nz(customerEmail));
		favourite.setStatus(nz(status));
		favourite.setOneWayFare(nz(oneWayFare));
		favourite.setReturnFare(nz(returnFare));
		favourite.setFromAddressType(nz(fromType));
		favourite.settoAddressType(nz(toType));
		favourite.setDropLat(nz(dropLat));
		favourite.setDropLon(nz(dropLon));
		favourite.setPickupLat(nz(pickupLat));
		favourite.setPickupLon(nz(pickupLon));
		// A copy, so later changes to the caller's list do not reach the model.
		ArrayList<String> via = viaPoints == null ? new ArrayList<String>()
				: new ArrayList<String>(viaPoints);
		favourite.setViaPoints(via);
		// Unlike the via points column, the add string ends with a separator: ["A", "B"] gives
		// "A>>>B>>>", and an empty list gives "".
		favourite.setViaAddString(via.isEmpty() ? "" : join(via, VIA_SEPARATOR) + VIA_SEPARATOR);
		favourite.setPaymentType(nz(paymentType));

		SQLiteDatabase db = mHelper.getWritableDatabase();
		// The delete and the insert commit together, so this method never leaves two favourites
		// with the same reference number.
		db.beginTransaction();
		try {
			db.delete(DatabaseHelper.TABLE_FAVOURITE_BOOKINGS, DatabaseHelper.COLUMN_REF_NO + " = ?",
					new String[] { nz(refNo) });
			db.insert(DatabaseHelper.TABLE_FAVOURITE_BOOKINGS, null, toValues(favourite));
			// Reached only when both statements ran without throwing; otherwise endTransaction
			// rolls the delete back too.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The favourite bookings, newest first.
	 */
	public ArrayList<BookingDetailsModel> getFavouriteBookings() {
		// No selection: every favourite, ordered by _id descending like the booking lists.
		return queryBookings(DatabaseHelper.TABLE_FAVOURITE_BOOKINGS, null, null);
	}

	public void DeleteFavouriteBooking(String refNo) {
		mHelper.getWritableDatabase().delete(DatabaseHelper.TABLE_FAVOURITE_BOOKINGS,
				DatabaseHelper.COLUMN_REF_NO + " = ?", new String[] { nz(refNo) });
	}

	/**
	 * Stores a favourite address; the same address text stored before is replaced.
	 */
	public void insertFavAdress(String address, String door, String lat, String lon) {
		// Matching is on the exact address text, so "1 High St" and "1 high st" are kept as two
		// favourites.
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_ADDRESS, nz(address));
		values.put(DatabaseHelper.COLUMN_DOOR_NO, nz(door));
		values.put(DatabaseHelper.COLUMN_LAT, nz(lat));
		values.put(DatabaseHelper.COLUMN_LON, nz(lon));
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(DatabaseHelper.TABLE_FAVOURITE_ADDRESSES, DatabaseHelper.COLUMN_ADDRESS + " = ?",
					new String[] { nz(address) });
			db.insert(DatabaseHelper.TABLE_FAVOURITE_ADDRESSES, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The favourite addresses in the order they were added: field = the address text.
	 */
	public ArrayList<LocAndField> getFavAdress() {
		ArrayList<LocAndField> list = new ArrayList<LocAndField>();
		// Ordered by _id, and a re-saved address is deleted and inserted with a new, larger id, so
		// it moves to the end of the list.
		Cursor cursor = mHelper.getReadableDatabase().query(DatabaseHelper.TABLE_FAVOURITE_ADDRESSES,
				new String[] { DatabaseHelper.COLUMN_ADDRESS, DatabaseHelper.COLUMN_DOOR_NO,
						DatabaseHelper.COLUMN_LAT, DatabaseHelper.COLUMN_LON },
				null, null, null, null, DatabaseHelper.COLUMN_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				LocAndField field = new LocAndField();
				field.setField(nz(cursor.getString(0)));
				field.setDoorNo(nz(cursor.getString(1)));
				field.setLat(nz(cursor.getString(2)));
				field.setLon(nz(cursor.getString(3)));
				list.add(field);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Deletes the favourite addresses with this address text.
	 */
	public void DeleteFavouriteADD(String address) {
		mHelper.getWritableDatabase().delete(DatabaseHelper.TABLE_FAVOURITE_ADDRESSES,
				DatabaseHelper.COLUMN_ADDRESS + " = ?", new String[] { nz(address) });
	}

	/**
	 * Clears the whole vehicle list; callers refill it with insertVehicle. AUTOINCREMENT does not
	 * reuse the old ids, so insertion order is still kept by _id.
	 */
	public void deleteVehicle() {
		mHelper.getWritableDatabase().delete(DatabaseHelper.TABLE_VEHICLES, null, null);
	}

	/**
	 * Nothing is deduplicated: inserting the same vehicle twice lists it twice.
	 */
	public void insertVehicle(String name, String passengers, String handLuggages,
			String luggages, String sortOrder) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_NAME, nz(name));
		values.put(DatabaseHelper.COLUMN_TOTAL_PASSENGERS, nz(passengers));
		values.put(DatabaseHelper.COLUMN_TOTAL_HAND_LUGGAGES, nz(handLuggages));
		values.put(DatabaseHelper.COLUMN_TOTAL_LUGGAGES, nz(luggages));
		values.put(DatabaseHelper.COLUMN_SORT_ORDER, nz(sortOrder));
		mHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_VEHICLES, null, values);
	}

	public int getvehiclesCount() {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + DatabaseHelper.TABLE_VEHICLES, null);
		try {
			// COUNT(*) returns one row even for an empty table, so this gives 0 there.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The vehicles by their sort order as a number; equal orders keep the order they were stored
	 * in, so the "Any Vehicle Type" row stored first stays ahead of a vehicle without an order.
	 */
	public List<VehicleModel> getAllVehicles() {
		List<VehicleModel> list = new ArrayList<VehicleModel>();
		Cursor cursor = mHelper.getReadableDatabase().query(DatabaseHelper.TABLE_VEHICLES,
				new String[] { DatabaseHelper.COLUMN_NAME, DatabaseHelper.COLUMN_TOTAL_PASSENGERS,
						DatabaseHelper.COLUMN_TOTAL_HAND_LUGGAGES,
						DatabaseHelper.COLUMN_TOTAL_LUGGAGES, DatabaseHelper.COLUMN_SORT_ORDER },
				null, null, null, null,
				"CAST(" + DatabaseHelper.COLUMN_SORT_ORDER + " AS INTEGER) ASC, "
						+ DatabaseHelper.COLUMN_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				VehicleModel vehicle = new VehicleModel();
				vehicle.setName(nz(cursor.getString(0)));
				vehicle.setTotalPassengers(nz(cursor.getString(1)));
				vehicle.setTotalHandLuggages(nz(cursor.getString(2)));
				vehicle.setTotalLuggages(nz(cursor.getString(3)));
				vehicle.setSortOrderNo(nz(cursor.getString(4)));
				list.add(vehicle);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Keeps these contact details as the only row.
	 */
	public void inserInfo(String phone, String email, String website, String poweredBy) {
		// Every argument passes through nz, so a null is stored as "".
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_PHONE, nz(phone));
		values.put(DatabaseHelper.COLUMN_EMAIL, nz(email));
		values.put(DatabaseHelper.COLUMN_WEBSITE, nz(website));
		values.put(DatabaseHelper.COLUMN_POWERED_BY, nz(poweredBy));
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Every earlier row goes, so after a commit the table holds just this one.
			db.delete(DatabaseHelper.TABLE_INFO, null, null);
			db.insert(DatabaseHelper.TABLE_INFO, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @return {phone, email, website, powered by}, or null when none were saved
	 */
	public String[] getInfoValues() {
		Cursor cursor = mHelper.getReadableDatabase().query(DatabaseHelper.TABLE_INFO,
				new String[] { DatabaseHelper.COLUMN_PHONE, DatabaseHelper.COLUMN_EMAIL,
						DatabaseHelper.COLUMN_WEBSITE, DatabaseHelper.COLUMN_POWERED_BY },
				null, null, null, null, DatabaseHelper.COLUMN_ID + " DESC", "1");
		try {
			if (!cursor.moveToFirst()) {
				// Callers must handle null here, before any details have been saved.
				return null;
			}
			return new String[] { nz(cursor.getString(0)), nz(cursor.getString(1)),
					nz(cursor.getString(2)), nz(cursor.getString(3)) };
		} finally {
			cursor.close();
		}
	}

	private ArrayList<BookingDetailsModel> queryBookings(String table, String selection,
			String[] selectionArgs) {
		ArrayList<BookingDetailsModel> list = new ArrayList<BookingDetailsModel>();
		// A null column list selects every column, which fromCursor needs because it looks each
		// one up by name.
		Cursor cursor = mHelper.getReadableDatabase().query(table, null, selection, selectionArgs,
				null, null, DatabaseHelper.COLUMN_ID + " DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Getter values are written as they are, apart from the lists, which are joined into single
	 * text columns.
	 */
	private static ContentValues toValues(BookingDetailsModel booking) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_REF_NO, booking.getRefrenceNo());
		values.put(DatabaseHelper.COLUMN_STATUS, booking.getStatus());
		values.put(DatabaseHelper.COLUMN_CAR, booking.getCar());
		values.put(DatabaseHelper.COLUMN_CUSTOMER_NAME, booking.getCusomerName());
		values.put(DatabaseHelper.COLUMN_CUSTOMER_PHONE, booking.getCusomerPhone());
		values.put(DatabaseHelper.COLUMN_CUSTOMER_MOBILE, booking.getCusomerMobile());
		values.put(DatabaseHelper.COLUMN_CUSTOMER_EMAIL, booking.getCusomerEmail());
		values.put(DatabaseHelper.COLUMN_PAYMENT_TYPE, booking.getPaymentType());
		values.put(DatabaseHelper.COLUMN_FROM_ADDRESS, booking.getFromAddress());
		values.put(DatabaseHelper.COLUMN_FROM_DOOR_NO, booking.getFromAddressDoorNO());
		values.put(DatabaseHelper.COLUMN_FROM_FLIGHT_NO, booking.getFromAddressFlightNo());
		values.put(DatabaseHelper.COLUMN_FROM_COMING_FROM, booking.getFromAddressCommingFrom());
		values.put(DatabaseHelper.COLUMN_FROM_TYPE, booking.getFromAddressType());
		values.put(DatabaseHelper.COLUMN_PICKUP_LAT, booking.getPickupLat());
		values.put(DatabaseHelper.COLUMN_PICKUP_LON, booking.getPickupLon());
		values.put(DatabaseHelper.COLUMN_TO_ADDRESS, booking.gettoAddress());
		values.put(DatabaseHelper.COLUMN_TO_DOOR_NO, booking.gettoAddressDoorNO());
		values.put(DatabaseHelper.COLUMN_TO_TYPE, booking.gettoAddressType());
		values.put(DatabaseHelper.COLUMN_DROP_LAT, booking.getDropLat());
		values.put(DatabaseHelper.COLUMN_DROP_LON, booking.getDropLon());
		values.put(DatabaseHelper.COLUMN_PICKUP_DATE, booking.getPickUpDate());
		values.put(DatabaseHelper.COLUMN_PICKUP_TIME, booking.getPickUpTime());
		values.put(DatabaseHelper.COLUMN_RETURN_DATE, booking.getReturnDate());
		values.put(DatabaseHelper.COLUMN_RETURN_TIME, booking.getReturnTime());
		values.put(DatabaseHelper.COLUMN_ONE_WAY_FARE, booking.getOneWayFare());
		values.put(DatabaseHelper.COLUMN_RETURN_FARE, booking.getReturnFare());
		values.put(DatabaseHelper.COLUMN_PASSENGERS, booking.getPassengers());
		values.put(DatabaseHelper.COLUMN_LUGGAGES, booking.getluggages());
		values.put(DatabaseHelper.COLUMN_HAND_LUGGAGES, booking.getHandluggages());
		values.put(DatabaseHelper.COLUMN_JOURNEY_TYPE, booking.getJournyType());
		// Empty and null items are dropped: ["A", "", "B"] is stored as "A>>>B", with no separator
		// at the end.
		values.put(DatabaseHelper.COLUMN_VIA_POINTS, join(booking.getViaPoints(), VIA_SEPARATOR));
		// Each quote item already contains ">>>", so these are joined by line breaks instead;
		// splitting on ">>>" would cut every item in two.
		values.put(DatabaseHelper.COLUMN_VIA_POINTS_QUOTE,
				join(booking.getViaPointsQuote(), QUOTE_SEPARATOR));
		values.put(DatabaseHelper.COLUMN_VIA_ADD_STRING, booking.getViaAddString());
		return values;
	}

	private static BookingDetailsModel fromCursor(Cursor cursor) {
		BookingDetailsModel booking = new BookingDetailsModel();
		// Each column is found by name with getColumnIndexOrThrow, so a cursor missing any booking
		// column throws IllegalArgumentException instead of reading a wrong column.
		booking.setRefrenceNo(text(cursor, DatabaseHelper.COLUMN_REF_NO));
		booking.setStatus(text(cursor, DatabaseHelper.COLUMN_STATUS));
		booking.setCar(text(cursor, DatabaseHelper.COLUMN_CAR));
		booking.setCusomerName(text(cursor, DatabaseHelper.COLUMN_CUSTOMER_NAME));
		booking.setCusomerPhone(text(cursor, DatabaseHelper.COLUMN_CUSTOMER_PHONE));
		booking.setCusomerMobile(text(cursor, DatabaseHelper.COLUMN_CUSTOMER_MOBILE));
		booking.setCusomerEmail(text(cursor, DatabaseHelper.COLUMN_CUSTOMER_EMAIL));
		booking.setPaymentType(text(cursor, DatabaseHelper.COLUMN_PAYMENT_TYPE));
		booking.setFromAddress(text(cursor, DatabaseHelper.COLUMN_FROM_ADDRESS));
		booking.setFromAddressDoorNO(text(cursor, DatabaseHelper.COLUMN_FROM_DOOR_NO));
		booking.setFromAddressFlightNo(text(cursor, DatabaseHelper.COLUMN_FROM_FLIGHT_NO));
		booking.setFromAddressCommingFrom(text(cursor, DatabaseHelper.COLUMN_FROM_COMING_FROM));
		booking.setFromAddressType(text(cursor, DatabaseHelper.COLUMN_FROM_TYPE));
		booking.setPickupLat(text(cursor, DatabaseHelper.COLUMN_PICKUP_LAT));
		booking.setPickupLon(text(cursor, DatabaseHelper.COLUMN_PICKUP_LON));
		booking.settoAddress(text(cursor, DatabaseHelper.COLUMN_TO_ADDRESS));
		booking.settoAddressDoorNO(text(cursor, DatabaseHelper.COLUMN_TO_DOOR_NO));
		booking.settoAddressType(text(cursor, DatabaseHelper.COLUMN_TO_TYPE));
		booking.setDropLat(text(cursor, DatabaseHelper.COLUMN_DROP_LAT));
		booking.setDropLon(text(cursor, DatabaseHelper.COLUMN_DROP_LON));
		booking.setPickUpDate(text(cursor, DatabaseHelper.COLUMN_PICKUP_DATE));
		booking.setPickUpTime(text(cursor, DatabaseHelper.COLUMN_PICKUP_TIME));
		booking.setReturnDate(text(cursor, DatabaseHelper.COLUMN_RETURN_DATE));
		booking.setReturnTime(text(cursor, DatabaseHelper.COLUMN_RETURN_TIME));
		booking.setOneWayFare(text(cursor, DatabaseHelper.COLUMN_ONE_WAY_FARE));
		booking.setReturnFare(text(cursor, DatabaseHelper.COLUMN_RETURN_FARE));
		booking.setPassengers(text(cursor, DatabaseHelper.COLUMN_PASSENGERS));
		booking.setluggages(text(cursor, DatabaseHelper.COLUMN_LUGGAGES));
		booking.setHandluggages(text(cursor, DatabaseHelper.COLUMN_HAND_LUGGAGES));
		// Read as an integer; the column is NOT NULL with default 0, so a row stored without it
		// gives 0.
		booking.setJournyType(cursor.getInt(cursor.getColumnIndexOrThrow(
				DatabaseHelper.COLUMN_JOURNEY_TYPE)));
		// split drops empty pieces, so both "A>>>B" and "A>>>B>>>" come back as [A, B].
		booking.setViaPoints(split(text(cursor, DatabaseHelper.COLUMN_VIA_POINTS), VIA_SEPARATOR));
		booking.setViaPointsQuote(split(text(cursor, DatabaseHelper.COLUMN_VIA_POINTS_QUOTE),
				QUOTE_SEPARATOR));
		booking.setViaAddString(text(cursor, DatabaseHelper.COLUMN_VIA_ADD_STRING));
		return booking;
	}

	private static String text(Cursor cursor, String column) {
		return nz(cursor.getString(cursor.getColumnIndexOrThrow(column)));
	}

	/**
	 * Turns null into "", matching the NOT NULL text columns the values are read from or written
	 * to.
	 */
	private static String nz(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for "", for text that is not a number and for
	 * values beyond int range such as "3000000000"; each of these gives 0.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(nz(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Joins the non-empty items with the separator; "" for none.
	 */
	private static String join(List<String> items, String separator) {
		// The separator is added only between kept items: ["A", null, "B"] with ">>>" gives
		// "A>>>B".
		StringBuilder joined = new StringBuilder();
		if (items != null) {
			for (String item : items) {
				if (item == null || item.isEmpty()) {
					continue;
				}
				if (joined.length() > 0) {
					joined.append(separator);
				}
				joined.append(item);
			}
		}
		return joined.toString();
	}

	/**
	 * The non-empty items of a joined column; an empty list for "".
	 */
	private static ArrayList<String> split(String joined, String separator) {
		ArrayList<String> items = new ArrayList<String>();
		if (joined == null || joined.isEmpty()) {
			return items;
		}
		// String.split takes a regular expression, so the separator is quoted to be matched
		// literally. The isEmpty check drops pieces between doubled separators: "A>>>>>>B" splits
		// into A, "" and B and returns [A, B].
		for (String item : joined.split(Pattern.quote(separator))) {
			if (!item.isEmpty()) {
				items.add(item);
			}
		}
		return items;
	}
}
