package com.ralvodor.event;

import com.ralvodor.bean.ContactsBeanV2;

/**
 * A contact was deleted.
 */
public class ContactDeleteEvent {
	public ContactsBeanV2 contact;

	public ContactDeleteEvent(ContactsBeanV2 contact) {
		this.contact = contact;
	}

	public ContactsBeanV2 getContact() {
		return contact;
	}
}
