package com.ralvodor.parseBean;

import java.util.ArrayList;

/**
 * The classes whose members the user may chat with, as sent at client restart.
 */
public class ContactBean {
	public ArrayList<ContactItem> contact;

	public static class ContactItem {
		public int classId;
		public String className;
		public ArrayList<ArrayList<String>> members;
	}
}
