package com.ralvodor.parseBean;

public class ContactBean {

	public static class ContactItem {
		public String classId;
		public String className;
		public String members;
	}
}
