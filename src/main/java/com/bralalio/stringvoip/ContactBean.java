package com.bralalio.stringvoip;

/**
 * Plain holder for one phone contact: its display name and phone number as the contacts provider
 * gives them.
 */
public class ContactBean {

	private String name;
	private String phoneNo;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
