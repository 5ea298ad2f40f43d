package com.ralvodor.sharelibrary.bean;

public class ContactSelectedBean {
	public String mobileNumber;
	public String name;
}
