package com.ralvodor.event;

import com.ralvodor.bean.ContactsBeanV2;

public class ContactSelectEvent {
	public ContactsBeanV2 contact;

	public ContactsBeanV2 getContact() {
		return contact;
	}
}
