package base.databaseoperations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import base.miscutilities.LocAndField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The places the address screens offer without a network: street addresses, airports and railway
 * stations, each with its coordinates. Its database is built the first time it is opened, from
 * the tab-separated asset {@value #DATA_FILE} (kind, text, latitude, longitude on each line), so
 * the lists work whether or not {@link #createDataBase()} ran first.
 */
public class AddressesDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "addresses.db";

	/**
	 * Raise it when the data file changes: the database is then built again from the file.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATA_FILE = "addresses.txt";

	private static final String TABLE_PLACES = "places";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_KIND = "kind";
	private static final String COLUMN_TEXT = "text";
	private static final String COLUMN_LAT = "lat";
	private static final String COLUMN_LON = "lon";

	private static final String KIND_ADDRESS = "address";
	private static final String KIND_AIRPORT = "airport";
	private static final String KIND_STATION = "station";

	private final Context mContext;

	public AddressesDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Keeping the application context means the helper holds no activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	/**
	 * Builds the database from the data file when it does not exist yet.
	 *
	 * @throws IOException when the data file can't be read
	 */
	public void createDataBase() throws IOException {
		try {
			// Opening runs onCreate or onUpgrade when needed. Their SQLException becomes the
			// IOException this method declares, with the cause kept.
			getReadableDatabase();
		} catch (SQLException e) {
			IOException failure = new IOException("Unable to build the addresses database");
			failure.initCause(e);
			throw failure;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Another helper may have built the table between this one's version check and its
		// transaction, so the table is created only when missing and refilled.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLACES + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_KIND + " TEXT NOT NULL, "
				+ COLUMN_TEXT + " TEXT NOT NULL, "
				+ COLUMN_LAT + " TEXT NOT NULL, "
				+ COLUMN_LON + " TEXT NOT NULL)");
		// Clearing before the load means a rebuild never doubles the rows.
		db.delete(TABLE_PLACES, null, null);
		try {
			loadDataFile(db);
		} catch (IOException e) {
			// Thrown out of onCreate the exception rolls the build back, so the next opening
			// tries again.
			SQLException failure = new SQLException("Unable to read " + DATA_FILE);
			failure.initCause(e);
			throw failure;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no rows: the table is dropped and refilled from the file.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLACES);
		onCreate(db);
	}

	/**
	 * Reads each "kind TAB text TAB lat TAB lon" line of the data file into the table. Blank
	 * lines and lines starting with '#' are skipped, and so is a line without four fields.
	 */
	private void loadDataFile(SQLiteDatabase db) throws IOException {
		InputStream in = mContext.getAssets().open(DATA_FILE);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Only a '#' in the first column marks a comment; one after spaces is read as a
				// kind.
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				// split drops trailing empty fields, so "station\tName\t51.5\t" has three fields
				// and is skipped. Fields after the fourth are ignored.
				String[] fields = line.split("\t");
				if (fields.length < 4) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put(COLUMN_KIND, fields[0].trim());
				values.put(COLUMN_TEXT, fields[1].trim());
				values.put(COLUMN_LAT, fields[2].trim());
				values.put(COLUMN_LON, fields[3].trim());
				db.insert(TABLE_PLACES, null, values);
			}
		} finally {
			reader.close();
		}
	}

	public List<LocAndField> getAirports() {
		return query(KIND_AIRPORT, null);
	}

	public List<LocAndField> getStations() {
		return query(KIND_STATION, null);
	}

	/**
	 * Street addresses whose text, postcode included, contains the search text, case aside.
	 */
	public List<LocAndField> SearchAddresses(String search) {
		// null searches as "", which matches every address.
		return query(KIND_ADDRESS, search == null ? "" : search);
	}

	/**
	 * Railway stations whose text contains the search text, case aside.
	 */
	public List<LocAndField> SearchStations(String search) {
		return query(KIND_STATION, search == null ? "" : search);
	}

	/**
	 * The places of one kind in the data file's order, only those containing the search text
	 * when it is not null. The list can be changed by the caller.
	 */
	private List<LocAndField> query(String kind, String search) {
		String selection = COLUMN_KIND + " = ?";
		String[] args;
		if (search == null) {
			args = new String[] { kind };
		} else {
			// LIKE ignores the case of ASCII letters; the search text's own wildcards are
			// escaped so they match themselves.
			selection += " AND " + COLUMN_TEXT + " LIKE ? ESCAPE '\\'";
			// The trimmed search "50%" becomes the pattern "%50\%%". An empty or blank search
			// becomes "%%" and matches every place of the kind.
			String escaped = search.trim().replace("\\", "\\\\").replace("%", "\\%")
					.replace("_", "\\_");
			args = new String[] { kind, "%" + escaped + "%" };
		}
		List<LocAndField> list = new ArrayList<LocAndField>();
		Cursor cursor = getReadableDatabase().query(TABLE_PLACES,
				new String[] { COLUMN_TEXT, COLUMN_LAT, COLUMN_LON }, selection, args, null, null,
				COLUMN_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				LocAndField field = new LocAndField();
				field.setField(cursor.getString(0));
				field.setLat(cursor.getString(1));
				field.setLon(cursor.getString(2));
				list.add(field);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
