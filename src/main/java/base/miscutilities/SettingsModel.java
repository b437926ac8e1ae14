package base.miscutilities;

/**
 * The user's saved settings: contact details, chosen vehicle type and payment type, and the
 * account used to pay by account. Read and written whole by SharedPrefrenceHelper.
 */
public class SettingsModel {
	
	/**
	 * Every string starts as "" so a new model reads like settings never saved; only PaymentType
	 * differs, starting as "Cash".
	 */
	private String Name="";
	public  void setName(String lName) {Name=lName;}
	public  String getName() {return Name;}
	
	private String Phone="";
	public  void setPhone(String lPhone) {Phone=lPhone;}
	public  String getPhone() {return Phone;}
	
	private String Mobile="";
	public  void setMobile(String lMobile) {Mobile=lMobile;}
	public  String getMobile() {return Mobile;}
	
	private String Email="";
	public  void setEmail(String lEmail) {Email=lEmail;}
	public  String getEmail() {return Email;}
	
	/**
	 * A vehicle name, or "" / "Any Vehicle Type" for any vehicle.
	 */
	private String VehicleType="";
	public  void setVehicleType(String lVehicleType) {VehicleType=lVehicleType;}
	public  String getVehicleType() {return VehicleType;}
	
	/**
	 * "Cash" or "Account".
	 */
	private String PaymentType="Cash";
	/**
	 * ReviewBooking compares this with "Account" exactly, so any other value, including a
	 * different case, is treated as not paying by account.
	 */
	public  void setPaymentType(String lPaymentType) {PaymentType=lPaymentType;}
	public  String getPaymentType() {return PaymentType;}
	
	/**
	 * True once the service has verified the account below.
	 */
	private boolean Verified=false;
	public  void setVerified(boolean lVerified) {Verified=lVerified;}
	public  boolean isVerified() {return Verified;}
	
	private String AccountNo="";
	public  void setAccountNo(String lAccountNo) {AccountNo=lAccountNo;}
	public  String getAccountNo() {return AccountNo;}
	
	private String LoginID="";
	public  void setLoginID(String lLoginID) {LoginID=lLoginID;}
	public  String getLoginID() {return LoginID;}
	
	private String Password="";
	public  void setPassword(String lPassword) {Password=lPassword;}
	public  String getPassword() {return Password;}
	
	/**
	 * The account's id at the service, sent with account bookings.
	 */
	private String AccountWebID="";
	/**
	 * Only account bookings send this; cash bookings send "" in its place.
	 */
	public  void setAccountWebID(String lAccountWebID) {AccountWebID=lAccountWebID;}
	public  String getAccountWebID() {return AccountWebID;}
}
