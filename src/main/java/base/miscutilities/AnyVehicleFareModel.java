package base.miscutilities;

import java.io.Serializable;

/**
 * One vehicle's quote: its name, fares and capacity as text, and whether the one-way or the
 * return fare is chosen. The two choices work as a radio pair; one-way is chosen at first.
 */
public class AnyVehicleFareModel implements Serializable {

	/**
	 * Field names are part of the serialized form, so renaming a field breaks reading copies that
	 * were already serialized.
	 */
	private static final long serialVersionUID = 1L;
	
	private String Name="";
	public  void setName(String lName) {Name=lName;}
	public  String getName() {return Name;}
	
	/**
	 * Fares are text with two decimals, e.g. "12.50".
	 */
	private String SingleFare="";
	public  void setSingleFare(String lSingleFare) {SingleFare=lSingleFare;}
	public  String getSingleFare() {return SingleFare;}
	
	private String ReturnFare="";
	public  void setReturnFare(String lReturnFare) {ReturnFare=lReturnFare;}
	public  String getReturnFare() {return ReturnFare;}
	
	private String SuitCase="";
	public  void setSuitCase(String lSuitCase) {SuitCase=lSuitCase;}
	public  String getSuitCase() {return SuitCase;}
	
	private String TotalPassengers="";
	public  void setTotalPassengers(String lTotalPassengers) {TotalPassengers=lTotalPassengers;}
	public  String getTotalPassengers() {return TotalPassengers;}
	
	private String HandLuggages="";
	public  void setHandLuggages(String lHandLuggages) {HandLuggages=lHandLuggages;}
	public  String getHandLuggagese() {return HandLuggages;}
	
	/**
	 * Setting either flag true clears the other.
	 */
	private boolean OneWayFareCheaked=true;
	public  void setOneWayFareCheaked(boolean lOneWayFareCheaked) {
		// Setting false clears only this flag and leaves the other as it is, so both can end up
		// false.
		OneWayFareCheaked=lOneWayFareCheaked;
		if (lOneWayFareCheaked) ReturnFareCheaked=false;
	}
	public  boolean isOneWayFareCheaked() {return OneWayFareCheaked;}
	
	private boolean ReturnFareCheaked=false;
	public  void setReturnFareCheaked(boolean lReturnFareCheaked) {
		ReturnFareCheaked=lReturnFareCheaked;
		if (lReturnFareCheaked) OneWayFareCheaked=false;
	}
}
