package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.List;

/**
 * The contact rows of the invite picker (alphabet bar and letter headers from the contact
 * picker's adapter), knowing the parent already chosen so the list can jump to that row.
 */
public class PhoneContactAdapter extends com.ralvodor.teacher.newteacher.phonecontactselect.PhoneContactAdapter {

	private final List<PhoneContactBean> contacts;
	private PhoneContactBean parentContact;

	public PhoneContactAdapter(Context context, List<PhoneContactBean> contacts, QuickAlphabeticBar alphabeticBar,
			boolean singlePick, ListView listView, TextView positionView) {
		super(context, contacts, alphabeticBar, listView, positionView);
		this.contacts = contacts;
	}

	public void setParentContact(PhoneContactBean parentContact) {
		this.parentContact = parentContact;
	}

	/** Row of the already chosen parent (same phone number), or -1 when it is not in the list. */
	public int getParentPosition() {
		if (parentContact == null || parentContact.phoneNum == null) {
			return -1;
		}
		for (int i = 0; i < contacts.size(); i++) {
			if (parentContact.phoneNum.equals(contacts.get(i).phoneNum)) {
				return i;
			}
		}
		return -1;
	}
}
