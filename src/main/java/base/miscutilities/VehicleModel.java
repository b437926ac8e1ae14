package base.miscutilities;

/**
 * One row of the vehicle table: the vehicle's name, capacity and sort order, all as text.
 */
public class VehicleModel {
	
	private String Name="";
	public  void setName(String lName) {Name=lName;}
	public  String getName() {return Name;}
	
	/**
	 * Counts are kept as the text they were read as; parse them before doing arithmetic.
	 */
	private String TotalPassengers="";
	public  void setTotalPassengers(String lTotalPassengers) {TotalPassengers=lTotalPassengers;}
	
	private String TotalHandLuggages="";
	public  void setTotalHandLuggages(String lTotalHandLuggages) {TotalHandLuggages=lTotalHandLuggages;}
	
	private String TotalLuggages="";
	public  void setTotalLuggages(String lTotalLuggages) {TotalLuggages=lTotalLuggages;}
	
	/**
	 * The order the vehicle list is shown in.
	 */
	private String SortOrderNo="";
	/**
	 * Held as text, so ordering by this string compares character by character: "10" comes before
	 * "2".
	 */
	public  void setSortOrderNo(String lSortOrderNo) {SortOrderNo=lSortOrderNo;}
}
