package base.miscutilities;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import base.adapters.ViaListViewAdapter;

/**
 * A chosen place: the Address (text and coordinates) with its door or flight number, its type
 * ("Address", "Airport", "Station") and where a flight is coming from. Parcelable, so it can be
 * kept in an Intent.
 */
public class AddressModel implements Parcelable {

	/**
	 * A UK postcode: the outward part (group 1), an optional space, then the inward part.
	 */
	private static final Pattern POSTCODE = Pattern
			.compile("\\b([A-Z]{1,2}[0-9][A-Z0-9]?)\\s?[0-9][A-Z]{2}\\b");

	public Address address;
	public String door = "";
	public String flight = "";
	public String type = "";
	public String comingfrom = "";

	public AddressModel(Address address, String type) {
		this(address, "", "", type);
	}

	public AddressModel(Address address, String door, String flight, String type) {
		this.address = address;
		// Null door, flight or type become "", so toString and getZoneId never see null.
		this.door = door == null ? "" : door;
		this.flight = flight == null ? "" : flight;
		this.type = type == null ? "" : type;
	}

	/**
	 * The address text, with the door number in front.
	 */
	@Override
	public String toString() {
		return toString(true);
	}

	/**
	 * The address lines joined with ", "; when withDoor is true and there is a door number, it
	 * comes first, followed by a space.
	 */
	public String toString(boolean withDoor) {
		String text = ViaListViewAdapter.getAddressAsString(address);
		// For example, door "12" gives "12 " followed by the address lines. An empty door adds
		// nothing.
		if (withDoor && door != null && !door.isEmpty())
			return door + " " + text;
		return text;
	}

	/**
	 * The fare zone: the outward part of the UK postcode in the address text (e.g. "SW1A" from
	 * "... SW1A 1AA"), taken from the last postcode found, or "" when the text holds none.
	 */
	public String getZoneId() {
		// The door number is left out so it can't be read as part of a postcode. Only upper-case
		// postcodes match, so "ab1 2cd" gives "".
		Matcher matcher = POSTCODE.matcher(toString(false));
		String zone = "";
		// Each match overwrites the last. For example, "AB1 2CD, EF3 4GH" gives "EF3".
		while (matcher.find()) {
			zone = matcher.group(1);
		}
		return zone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in this order and read back in the same order by CREATOR.
		// Reordering either side mixes up the fields.
		dest.writeParcelable(address, flags);
		dest.writeString(door);
		dest.writeString(flight);
		dest.writeString(type);
		dest.writeString(comingfrom);
	}

	public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {
		@Override
		public AddressModel createFromParcel(Parcel in) {
			Address address = in.readParcelable(Address.class.getClassLoader());
			String door = in.readString();
			String flight = in.readString();
			String type = in.readString();
			AddressModel model = new AddressModel(address, door, flight, type);
			String comingfrom = in.readString();
			model.comingfrom = comingfrom == null ? "" : comingfrom;
			return model;
		}

		@Override
		public AddressModel[] newArray(int size) {
			return new AddressModel[size];
		}
	};
}
