/*
 * A booking record that moves between screens as a Serializable object, with a getter and a setter
 * for each field. The setters are where nulls are turned into defaults, and the copy constructor
 * builds a second record whose via lists can change without touching the first. Nothing here
 * checks formats or ranges: any non-null text and any int is kept as given, so callers must supply
 * values in the forms the field comments describe.
 */
package base.miscutilities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One booking: addresses, time, vehicle, fares and customer. No string is ever null (a null set
 * is kept as "") and the via lists are never null (a null set is kept as an empty list).
 */
public class BookingDetailsModel implements Serializable {

	/**
	 * Java serialization compares this id, and changing it makes records serialized under the old
	 * id fail to read back with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A new record has "" in every string field, 0 as its journey type and two empty via lists, so
	 * it can be read before any setter runs.
	 */
	public BookingDetailsModel() {
	}

	/**
	 * Copies every field of other; the via lists are copied into new lists.
	 */
	public BookingDetailsModel(BookingDetailsModel other) {
		// Strings are immutable, so sharing them by plain assignment is enough; other must not be
		// null, or this first read throws a NullPointerException.
		RefrenceNo = other.RefrenceNo;
		Status = other.Status;
		Car = other.Car;
		CusomerName = other.CusomerName;
		CusomerPhone = other.CusomerPhone;
		CusomerMobile = other.CusomerMobile;
		CusomerEmail = other.CusomerEmail;
		PaymentType = other.PaymentType;
		FromAddress = other.FromAddress;
		FromAddressDoorNO = other.FromAddressDoorNO;
		FromAddressFlightNo = other.FromAddressFlightNo;
		FromAddressCommingFrom = other.FromAddressCommingFrom;
		FromAddressType = other.FromAddressType;
		PickupLat = other.PickupLat;
		PickupLon = other.PickupLon;
		toAddress = other.toAddress;
		toAddressDoorNO = other.toAddressDoorNO;
		toAddressType = other.toAddressType;
		DropLat = other.DropLat;
		DropLon = other.DropLon;
		PickUpDate = other.PickUpDate;
		PickUpTime = other.PickUpTime;
		ReturnDate = other.ReturnDate;
		ReturnTime = other.ReturnTime;
		OneWayFare = other.OneWayFare;
		ReturnFare = other.ReturnFare;
		Passengers = other.Passengers;
		luggages = other.luggages;
		Handluggages = other.Handluggages;
		ViaAddString = other.ViaAddString;
		// The journey type is an int and copies by value.
		JournyType = other.JournyType;
		// Only the lists are copied, not their String elements; afterwards, adding a via to the
		// copy leaves other's list unchanged, and the reverse holds too.
		ViaPoints = new ArrayList<String>(other.ViaPoints);
		ViaPointsQuote = new ArrayList<String>(other.ViaPointsQuote);
	}
	
	/**
	 * The reference number the service gave the booking.
	 */
	private String RefrenceNo="";
	/**
	 * Mapping null to "" here is what keeps the getter from returning null: after
	 * setRefrenceNo(null), getRefrenceNo() returns "" and getRefrenceNo().isEmpty() is true, with
	 * no null check needed by the caller; each string setter below follows the same pattern.
	 */
	public  void setRefrenceNo(String lRefrenceNo) {RefrenceNo=lRefrenceNo==null?"":lRefrenceNo;}
	public  String getRefrenceNo() {return RefrenceNo;}
	
	private String Status="";
	public  void setStatus(String lStatus) {Status=lStatus==null?"":lStatus;}
	public  String getStatus() {return Status;}
	
	private String Car="";
	public  void setCar(String lCar) {Car=lCar==null?"":lCar;}
	public  String getCar() {return Car;}
	
	private String CusomerName="";
	public  void setCusomerName(String lCusomerName) {CusomerName=lCusomerName==null?"":lCusomerName;}
	public  String getCusomerName() {return CusomerName;}
	
	private String CusomerPhone="";
	public  void setCusomerPhone(String lCusomerPhone) {CusomerPhone=lCusomerPhone==null?"":lCusomerPhone;}
	public  String getCusomerPhone() {return CusomerPhone;}
	
	private String CusomerMobile="";
	public  void setCusomerMobile(String lCusomerMobile) {CusomerMobile=lCusomerMobile==null?"":lCusomerMobile;}
	public  String getCusomerMobile() {return CusomerMobile;}
	
	private String CusomerEmail="";
	public  void setCusomerEmail(String lCusomerEmail) {CusomerEmail=lCusomerEmail==null?"":lCusomerEmail;}
	public  String getCusomerEmail() {return CusomerEmail;}
	
	private String PaymentType="";
	public  void setPaymentType(String lPaymentType) {PaymentType=lPaymentType==null?"":lPaymentType;}
	public  String getPaymentType() {return PaymentType;}
	
	private String FromAddress="";
	public  void setFromAddress(String lFromAddress) {FromAddress=lFromAddress==null?"":lFromAddress;}
	public  String getFromAddress() {return FromAddress;}
	
	private String FromAddressDoorNO="";
	public  void setFromAddressDoorNO(String lFromAddressDoorNO) {FromAddressDoorNO=lFromAddressDoorNO==null?"":lFromAddressDoorNO;}
	public  String getFromAddressDoorNO() {return FromAddressDoorNO;}
	
	private String FromAddressFlightNo="";
	public  void setFromAddressFlightNo(String lFromAddressFlightNo) {FromAddressFlightNo=lFromAddressFlightNo==null?"":lFromAddressFlightNo;}
	public  String getFromAddressFlightNo() {return FromAddressFlightNo;}
	
	private String FromAddressCommingFrom="";
	public  void setFromAddressCommingFrom(String lFromAddressCommingFrom) {FromAddressCommingFrom=lFromAddressCommingFrom==null?"":lFromAddressCommingFrom;}
	public  String getFromAddressCommingFrom() {return FromAddressCommingFrom;}
	
	private String FromAddressType="";
	public  void setFromAddressType(String lFromAddressType) {FromAddressType=lFromAddressType==null?"":lFromAddressType;}
	public  String getFromAddressType() {return FromAddressType;}
	
	/**
	 * Coordinates stay text, as they are stored and sent.
	 */
	private String PickupLat="";
	/**
	 * Stored as given, with no parsing, so a value such as "51.5" stays exactly that text and an
	 * unparseable value is not rejected here.
	 */
	public  void setPickupLat(String lPickupLat) {PickupLat=lPickupLat==null?"":lPickupLat;}
	public  String getPickupLat() {return PickupLat;}
	
	private String PickupLon="";
	public  void setPickupLon(String lPickupLon) {PickupLon=lPickupLon==null?"":lPickupLon;}
	public  String getPickupLon() {return PickupLon;}
	
	private String toAddress="";
	public  void settoAddress(String ltoAddress) {toAddress=ltoAddress==null?"":ltoAddress;}
	public  String gettoAddress() {return toAddress;}
	
	private String toAddressDoorNO="";
	public  void settoAddressDoorNO(String ltoAddressDoorNO) {toAddressDoorNO=ltoAddressDoorNO==null?"":ltoAddressDoorNO;}
	public  String gettoAddressDoorNO() {return toAddressDoorNO;}
	
	private String toAddressType="";
	public  void settoAddressType(String ltoAddressType) {toAddressType=ltoAddressType==null?"":ltoAddressType;}
	public  String gettoAddressType() {return toAddressType;}
	
	private String DropLat="";
	public  void setDropLat(String lDropLat) {DropLat=lDropLat==null?"":lDropLat;}
	public  String getDropLat() {return DropLat;}
	
	private String DropLon="";
	public  void setDropLon(String lDropLon) {DropLon=lDropLon==null?"":lDropLon;}
	public  String getDropLon() {return DropLon;}
	
	/**
	 * Date and time use CommonVariables.getDateFormat(2) and (1).
	 */
	private String PickUpDate="";
	public  void setPickUpDate(String lPickUpDate) {PickUpDate=lPickUpDate==null?"":lPickUpDate;}
	public  String getPickUpDate() {return PickUpDate;}
	
	private String PickUpTime="";
	public  void setPickUpTime(String lPickUpTime) {PickUpTime=lPickUpTime==null?"":lPickUpTime;}
	public  String getPickUpTime() {return PickUpTime;}
	
	private String ReturnDate="";
	public  void setReturnDate(String lReturnDate) {ReturnDate=lReturnDate==null?"":lReturnDate;}
	public  String getReturnDate() {return ReturnDate;}
	
	private String ReturnTime="";
	public  void setReturnTime(String lReturnTime) {ReturnTime=lReturnTime==null?"":lReturnTime;}
	public  String getReturnTime() {return ReturnTime;}
	
	/**
	 * Fares are text with two decimals, e.g. "12.50".
	 */
	private String OneWayFare="";
	/**
	 * No rounding or check takes place; the setter keeps whatever text it gets, so the two-decimal
	 * form must come from the caller.
	 */
	public  void setOneWayFare(String lOneWayFare) {OneWayFare=lOneWayFare==null?"":lOneWayFare;}
	public  String getOneWayFare() {return OneWayFare;}
	
	private String ReturnFare="";
	public  void setReturnFare(String lReturnFare) {ReturnFare=lReturnFare==null?"":lReturnFare;}
	public  String getReturnFare() {return ReturnFare;}
	
	private String Passengers="";
	public  void setPassengers(String lPassengers) {Passengers=lPassengers==null?"":lPassengers;}
	public  String getPassengers() {return Passengers;}
	
	private String luggages="";
	public  void setluggages(String lluggages) {luggages=lluggages==null?"":lluggages;}
	public  String getluggages() {return luggages;}
	
	private String Handluggages="";
	public  void setHandluggages(String lHandluggages) {Handluggages=lHandluggages==null?"":lHandluggages;}
	public  String getHandluggages() {return Handluggages;}
	
	/**
	 * The via points joined, each followed by ">>>".
	 */
	private String ViaAddString="";
	/**
	 * This string and the ViaPoints list are separate fields, so setting one never updates the
	 * other; callers must keep them in step themselves.
	 */
	public  void setViaAddString(String lViaAddString) {ViaAddString=lViaAddString==null?"":lViaAddString;}
	public  String getViaAddString() {return ViaAddString;}
	
	/**
	 * 1 one way, 2 return; 0 until set.
	 */
	private int JournyType=0;
	/**
	 * No range check is made, so a value other than 0, 1 or 2 is stored as is.
	 */
	public  void setJournyType(int lJournyType) {JournyType=lJournyType;}
	public  int getJournyType() {return JournyType;}
	
	/**
	 * The via addresses as text, in route order.
	 */
	private ArrayList<String> ViaPoints=new ArrayList<String>();
	/**
	 * A non-null list passed in is kept itself, not copied, so later changes the caller makes to
	 * it show up in this record.
	 */
	public  void setViaPoints(ArrayList<String> lViaPoints) {ViaPoints=lViaPoints==null?new ArrayList<String>():lViaPoints;}
	/**
	 * Returns the live list, so adding to it or clearing it changes this record directly.
	 */
	public  ArrayList<String> getViaPoints() {return ViaPoints;}
	
	/**
	 * The via points as the fare request sends them: text, then "<<<" type ">>>".
	 */
	private ArrayList<String> ViaPointsQuote=new ArrayList<String>();
	/**
	 * Like setViaPoints, a non-null list is kept by reference and null becomes a new empty list,
	 * so getViaPointsQuote() never returns null.
	 */
	public  void setViaPointsQuote(ArrayList<String> lViaPointsQuote) {ViaPointsQuote=lViaPointsQuote==null?new ArrayList<String>():lViaPointsQuote;}
	public  ArrayList<String> getViaPointsQuote() {return ViaPointsQuote;}
}
