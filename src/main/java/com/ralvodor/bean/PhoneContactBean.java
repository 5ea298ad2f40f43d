package com.ralvodor.bean;

import java.io.Serializable;

public class PhoneContactBean implements Serializable {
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
