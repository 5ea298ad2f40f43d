package com.ralvodor.bean;

import java.io.Serializable;

public class PhoneContactBean implements Serializable, Comparable<PhoneContactBean> {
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

	@Override
	public int compareTo(PhoneContactBean other) {
		String mine = sortKey == null ? "" : sortKey;
		return mine.compareTo(other.sortKey == null ? "" : other.sortKey);
	}
}
