/*
 * A list of free-call contacts that also keeps a reference to the activity that created it.
 */
package com.ralvodor.activity;

import com.ralvodor.bean.FreeCallContactBean;

import java.util.ArrayList;

class ContactList extends ArrayList<FreeCallContactBean> {

	final FreeCallCenterActivity activity;

	ContactList(FreeCallCenterActivity activity) {
		super();
		this.activity = activity;
	}

}
