package base.miscutilities;

/**
 * One row of the vehicle table: the vehicle's name, capacity and sort order, all as text.
 */
public class VehicleModel {
	
	private String Name="";
	public  void setName(String lName) {Name=lName;}
	public  String getName() {return Name;}
	
	private String TotalPassengers="";
	public  void setTotalPassengers(String lTotalPassengers) {TotalPassengers=lTotalPassengers;}
	public  String getTotalPassengers() {return TotalPassengers;}
	
	private String TotalHandLuggages="";
	public  void setTotalHandLuggages(String lTotalHandLuggages) {TotalHandLuggages=lTotalHandLuggages;}
	public  String getTotalHandLuggages() {return TotalHandLuggages;}
	
	private String TotalLuggages="";
	public  void setTotalLuggages(String lTotalLuggages) {TotalLuggages=lTotalLuggages;}
	public  String getTotalLuggages() {return TotalLuggages;}
	
	/**
	 * The order the vehicle list is shown in.
	 */
	private String SortOrderNo="";
	public  void setSortOrderNo(String lSortOrderNo) {SortOrderNo=lSortOrderNo;}
	public  String getSortOrderNo() {return SortOrderNo;}
}
