package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A kindergarten in the contacts tree, with its classes.
 */
public class ContactsKindergartenBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String id;
	public ArrayList<ContactsClassBean> classes;

	public ContactsKindergartenBean() {
	}

	public ContactsKindergartenBean(String name, String id, ArrayList<ContactsClassBean> classes) {
		this.name = name;
		this.id = id;
		this.classes = classes;
	}
}
