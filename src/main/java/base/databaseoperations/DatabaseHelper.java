/*
 * Defines the SQLite schema of the app's bookings file and creates it through SQLiteOpenHelper,
 * which runs onCreate the first time the file is opened and onUpgrade when DATABASE_VERSION is
 * higher than the version stored in the file. Table and column names are package-private
 * constants, so DatabaseOperations in the same package builds its statements from them instead of
 * from literals. Every column but _id is NOT NULL with a default, so a value left out of an insert
 * reads back as '' (or 0 for the journey type, '0' for a vehicle's sort order).
 */
package base.databaseoperations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's own database: booked jobs, favourite bookings, favourite addresses, the vehicle
 * list and the company's contact details. The bookings and favourite bookings tables have the
 * same columns, one for each field of a booking, so both are read back the same way.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Changing the name opens a different file, so the new name starts with empty tables and the
	 * old file is left where it was.
	 */
	private static final String DATABASE_NAME = "bookings.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it runs
	 * onUpgrade, which drops every table here, so stored bookings, favourites, vehicles and
	 * contact details are all lost.
	 */
	private static final int DATABASE_VERSION = 1;

	static final String TABLE_BOOKINGS = "bookings";
	static final String TABLE_FAVOURITE_BOOKINGS = "favourite_bookings";
	static final String TABLE_FAVOURITE_ADDRESSES = "favourite_addresses";
	static final String TABLE_VEHICLES = "vehicles";
	static final String TABLE_INFO = "contact_info";

	/**
	 * AUTOINCREMENT ids only grow and are never reused, which DatabaseOperations relies on when it
	 * orders by _id for newest first or for insertion order.
	 */
	static final String COLUMN_ID = "_id";

	// Booking columns, shared by the bookings and favourite bookings tables.
	static final String COLUMN_REF_NO = "ref_no";
	static final String COLUMN_STATUS = "status";
	static final String COLUMN_CAR = "car";
	static final String COLUMN_CUSTOMER_NAME = "customer_name";
	static final String COLUMN_CUSTOMER_PHONE = "customer_phone";
	static final String COLUMN_CUSTOMER_MOBILE = "customer_mobile";
	static final String COLUMN_CUSTOMER_EMAIL = "customer_email";
	static final String COLUMN_PAYMENT_TYPE = "payment_type";
	static final String COLUMN_FROM_ADDRESS = "from_address";
	static final String COLUMN_FROM_DOOR_NO = "from_door_no";
	static final String COLUMN_FROM_FLIGHT_NO = "from_flight_no";
	static final String COLUMN_FROM_COMING_FROM = "from_coming_from";
	static final String COLUMN_FROM_TYPE = "from_type";
	static final String COLUMN_PICKUP_LAT = "pickup_lat";
	static final String COLUMN_PICKUP_LON = "pickup_lon";
	static final String COLUMN_TO_ADDRESS = "to_address";
	static final String COLUMN_TO_DOOR_NO = "to_door_no";
	static final String COLUMN_TO_TYPE = "to_type";
	static final String COLUMN_DROP_LAT = "drop_lat";
	static final String COLUMN_DROP_LON = "drop_lon";
	static final String COLUMN_PICKUP_DATE = "pickup_date";
	static final String COLUMN_PICKUP_TIME = "pickup_time";
	static final String COLUMN_RETURN_DATE = "return_date";
	static final String COLUMN_RETURN_TIME = "return_time";
	static final String COLUMN_ONE_WAY_FARE = "one_way_fare";
	static final String COLUMN_RETURN_FARE = "return_fare";
	static final String COLUMN_PASSENGERS = "passengers";
	static final String COLUMN_LUGGAGES = "luggages";
	static final String COLUMN_HAND_LUGGAGES = "hand_luggages";
	static final String COLUMN_JOURNEY_TYPE = "journey_type";
	/**
	 * The via points are stored as joined strings: DatabaseOperations joins this column with
	 * ">>>", the quote column with a line break, and writes the add string as it is given.
	 */
	static final String COLUMN_VIA_POINTS = "via_points";
	static final String COLUMN_VIA_POINTS_QUOTE = "via_points_quote";
	static final String COLUMN_VIA_ADD_STRING = "via_add_string";

	// Favourite address columns.
	static final String COLUMN_ADDRESS = "address";
	static final String COLUMN_DOOR_NO = "door_no";
	static final String COLUMN_LAT = "lat";
	static final String COLUMN_LON = "lon";

	// Vehicle columns.
	static final String COLUMN_NAME = "name";
	static final String COLUMN_TOTAL_PASSENGERS = "total_passengers";
	static final String COLUMN_TOTAL_HAND_LUGGAGES = "total_hand_luggages";
	static final String COLUMN_TOTAL_LUGGAGES = "total_luggages";
	/**
	 * Kept as text but sorted as a number in getAllVehicles, which casts it to INTEGER.
	 */
	static final String COLUMN_SORT_ORDER = "sort_order";

	// Contact info columns.
	static final String COLUMN_PHONE = "phone";
	static final String COLUMN_EMAIL = "email";
	static final String COLUMN_WEBSITE = "website";
	static final String COLUMN_POWERED_BY = "powered_by";

	/**
	 * The text columns of a booking, in no particular order; the journey type is the one integer
	 * column and is added separately.
	 */
	static final String[] BOOKING_TEXT_COLUMNS = { COLUMN_REF_NO, COLUMN_STATUS, COLUMN_CAR,
			COLUMN_CUSTOMER_NAME, COLUMN_CUSTOMER_PHONE, COLUMN_CUSTOMER_MOBILE,
			COLUMN_CUSTOMER_EMAIL, COLUMN_PAYMENT_TYPE, COLUMN_FROM_ADDRESS, COLUMN_FROM_DOOR_NO,
			COLUMN_FROM_FLIGHT_NO, COLUMN_FROM_COMING_FROM, COLUMN_FROM_TYPE, COLUMN_PICKUP_LAT,
			COLUMN_PICKUP_LON, COLUMN_TO_ADDRESS, COLUMN_TO_DOOR_NO, COLUMN_TO_TYPE,
			COLUMN_DROP_LAT, COLUMN_DROP_LON, COLUMN_PICKUP_DATE, COLUMN_PICKUP_TIME,
			COLUMN_RETURN_DATE, COLUMN_RETURN_TIME, COLUMN_ONE_WAY_FARE, COLUMN_RETURN_FARE,
			COLUMN_PASSENGERS, COLUMN_LUGGAGES, COLUMN_HAND_LUGGAGES, COLUMN_VIA_POINTS,
			COLUMN_VIA_POINTS_QUOTE, COLUMN_VIA_ADD_STRING };

	/**
	 * No file is opened here; SQLiteOpenHelper creates or upgrades it on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
		// throws, none of the tables is kept and the next opening tries again.
		db.execSQL(bookingTableSql(TABLE_BOOKINGS));
		db.execSQL(bookingTableSql(TABLE_FAVOURITE_BOOKINGS));
		// No unique constraint on the address; insertFavAdress keeps one row per address text by
		// deleting before it inserts.
		db.execSQL("CREATE TABLE " + TABLE_FAVOURITE_ADDRESSES + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_ADDRESS + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_DOOR_NO + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_LAT + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_LON + " TEXT NOT NULL DEFAULT '')");
		db.execSQL("CREATE TABLE " + TABLE_VEHICLES + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_TOTAL_PASSENGERS + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_TOTAL_HAND_LUGGAGES + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_TOTAL_LUGGAGES + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_SORT_ORDER + " TEXT NOT NULL DEFAULT '0')");
		// inserInfo deletes every row before inserting, so this table normally holds one row.
		db.execSQL("CREATE TABLE " + TABLE_INFO + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_PHONE + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_EMAIL + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_WEBSITE + " TEXT NOT NULL DEFAULT '', "
				+ COLUMN_POWERED_BY + " TEXT NOT NULL DEFAULT '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nothing older than version 1 exists; a later version rebuilds the tables.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKINGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_BOOKINGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE_ADDRESSES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);
		// The drops must come first: onCreate uses plain CREATE TABLE, which fails when the table
		// still exists.
		onCreate(db);
	}

	/**
	 * The statement that creates a table with one column for each booking field. Only constant
	 * names go into it.
	 */
	private static String bookingTableSql(String table) {
		// For example bookingTableSql("bookings") gives "CREATE TABLE bookings (_id INTEGER
		// PRIMARY KEY AUTOINCREMENT, ref_no TEXT NOT NULL DEFAULT '', ... , journey_type INTEGER
		// NOT NULL DEFAULT 0)", 34 columns in all.
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : BOOKING_TEXT_COLUMNS) {
			sql.append(", ").append(column).append(" TEXT NOT NULL DEFAULT ''");
		}
		// The integer journey type column goes last and closes the statement; the array holds only
		// text columns.
		sql.append(", ").append(COLUMN_JOURNEY_TYPE).append(" INTEGER NOT NULL DEFAULT 0)");
		return sql.toString();
	}
}
