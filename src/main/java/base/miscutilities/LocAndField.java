/*
 * Stores four strings (door number, field, longitude and latitude), each starting empty and read
 * or replaced only through its own getter and setter.
 */
package base.miscutilities;

public class LocAndField {
	
	private String DoorNo="";
	public  void setDoorNo(String lDoorNo) {DoorNo=lDoorNo;}
	public  String getDoorNo() {return DoorNo;}
	
	private String Field="";
	
	private String Lon="";
	public  void setLat(String lLat) {Lat=lLat;}
	public  String getLat() {return Lat;}
	
	private String Lat="";
	public  void setLon(String lLon) {Lon=lLon;}
	public  String getLon() {return Lon;}
	
	public  void setField(String lField) {Field=lField;}
	public  String getField() {return Field;}
}
