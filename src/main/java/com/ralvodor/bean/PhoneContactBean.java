package com.ralvodor.bean;

public class PhoneContactBean {
	public String phoneNum;
	public String sortKey;
	public String displayName;
	public int selected;
	public String email;

	public String getSortKey() {
		return sortKey;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getDisplayName() {
		return displayName;
	}
}
