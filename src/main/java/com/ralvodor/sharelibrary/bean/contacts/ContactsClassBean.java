package com.ralvodor.sharelibrary.bean.contacts;

public class ContactsClassBean {

	public ContactsClassBean() {
	}

	public ContactsClassBean(String arg0, String arg1, String arg2) {
	}
}
