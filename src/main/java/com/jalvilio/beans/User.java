/*
 * Serializable account bean with capitalised field names, filled through setters. CompanyID and ID
 * are ints and Money is a double; every other field, including the region IDs, is a String. Many
 * fields have setters only, so values such as Head, Address, Mobile, Tel, UserType and CompanyName
 * can be stored but not read back through this class.
 */
package com.jalvilio.beans;

import java.io.Serializable;

/**
 * 登录的网点或工程师帐号
 */
public class User implements Serializable {

	/**
	 * Fixed at 1 so the serialized form's version stays the same across builds unless it is
	 * changed here by hand.
	 */
	private static final long serialVersionUID = 1L;

	private int CompanyID;
	private int ID;
	private String Head;
	/**
	 * Each region level pairs an ID string with a name. Province, city and district expose their
	 * IDs, town exposes neither its ID nor its name, and no region name has a getter.
	 */
	private String ProvinceID;
	private String Province;
	private String CityID;
	private String City;
	private String DistrictID;
	private String District;
	private String TownID;
	private String Town;
	private String Address;
	private String Mobile;
	private String ValidMobile;
	private String Tel;
	private String UserType;
	private String CompanyName;
	private String MasterName;
	private String Name;
	private double Money;

	public int getCompanyID() {
		return CompanyID;
	}

	public void setCompanyID(int CompanyID) {
		this.CompanyID = CompanyID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setHead(String Head) {
		this.Head = Head;
	}

	public String getProvinceID() {
		return ProvinceID;
	}

	public void setProvinceID(String ProvinceID) {
		this.ProvinceID = ProvinceID;
	}

	public void setProvince(String Province) {
		this.Province = Province;
	}

	public String getCityID() {
		return CityID;
	}

	public void setCityID(String CityID) {
		this.CityID = CityID;
	}

	public void setCity(String City) {
		this.City = City;
	}

	public String getDistrictID() {
		return DistrictID;
	}

	public void setDistrictID(String DistrictID) {
		this.DistrictID = DistrictID;
	}

	public void setDistrict(String District) {
		this.District = District;
	}

	public void setTownID(String TownID) {
		this.TownID = TownID;
	}

	public void setTown(String Town) {
		this.Town = Town;
	}

	public void setAddress(String Address) {
		this.Address = Address;
	}

	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}

	public void setValidMobile(String ValidMobile) {
		this.ValidMobile = ValidMobile;
	}

	public void setTel(String Tel) {
		this.Tel = Tel;
	}

	public void setUserType(String UserType) {
		this.UserType = UserType;
	}

	public void setCompanyName(String CompanyName) {
		this.CompanyName = CompanyName;
	}

	public String getMasterName() {
		return MasterName;
	}

	public void setMasterName(String MasterName) {
		this.MasterName = MasterName;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public double getMoney() {
		return Money;
	}

	public void setMoney(double Money) {
		this.Money = Money;
	}
}
