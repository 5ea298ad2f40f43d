package com.ralvodor.parseBean;

import java.util.ArrayList;

public class ContactBean {

	public static class ContactItem {
		public int classId;
		public String className;
		public ArrayList<ArrayList<String>> members;
	}
}
