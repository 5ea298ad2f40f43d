package com.ralvodor.sharelibrary.bean.contacts;

import java.io.Serializable;

/**
 * A class in the contacts tree.
 */
public class ContactsClassBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String classId;
	public String checkinId;

	public ContactsClassBean() {
	}

	public ContactsClassBean(String name, String classId, String checkinId) {
		this.name = name;
		this.classId = classId;
		this.checkinId = checkinId;
	}
}
