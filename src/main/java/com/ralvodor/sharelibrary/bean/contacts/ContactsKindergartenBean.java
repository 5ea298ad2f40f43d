package com.ralvodor.sharelibrary.bean.contacts;

import java.util.ArrayList;

public class ContactsKindergartenBean {

	public ContactsKindergartenBean() {
	}

	public ContactsKindergartenBean(String arg0, String arg1, ArrayList<ContactsClassBean> arg2) {
	}
}
