package com.ralvodor.homepage.contacts.item;

import com.ralvodor.homepage.contacts.bean.ContactsParseBean;

/**
 * Builds the contacts tree's row for a kindergarten.
 */
public class KindergartenItemBuilder {

	/** A kindergarten row: its id and name, whether the user manages it, and whether it starts folded. */
	public static class KindergartenItem {
		public int kindergartenId;
		public String name;
		public boolean enableManage;
		public int ismanager;
		public boolean folded;
	}

	private final ContactsParseBean.KindergartensBean bean;

	public KindergartenItemBuilder(ContactsParseBean.KindergartensBean bean) {
		this.bean = bean;
	}

	public KindergartenItem build(boolean folded) {
		KindergartenItem item = new KindergartenItem();
		item.kindergartenId = bean.kindergartenid;
		item.name = bean.name;
		item.enableManage = bean.enableManage;
		item.ismanager = bean.ismanager;
		item.folded = folded;
		return item;
	}
}
