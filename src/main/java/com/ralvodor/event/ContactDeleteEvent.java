package com.ralvodor.event;

import com.ralvodor.bean.ContactsBeanV2;

public class ContactDeleteEvent {

	public ContactDeleteEvent() {
	}

	public ContactDeleteEvent(ContactsBeanV2 arg0) {
	}
}
