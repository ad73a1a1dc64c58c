/*
 * Bean for one engineer; ID is an Integer, so it can be null when unset, unlike the int ID in
 * User.
 */
package com.jalvilio.beans;

/**
 * 网点的服务工程师
 */
public class Waiter {

	private Integer ID;
	private String Name;
	private String Phone;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String Phone) {
		this.Phone = Phone;
	}
}
