package com.ralvodor.homepage.contacts;

import android.content.Context;

/** Loads the chat contacts ahead of time when the home screen opens (listener may be null). */
public class ContactsLoader {

	private static ContactsLoader sInstance;

	public static synchronized ContactsLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ContactsLoader();
		}
		return sInstance;
	}

	public void load(Context context, ContactsManager.OnContactsLoadedListener listener) {
		ContactsManager.getInstance().loadContacts(context, listener);
	}
}
