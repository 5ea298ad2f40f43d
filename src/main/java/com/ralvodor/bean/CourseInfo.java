package com.ralvodor.bean;

public class CourseInfo {
	public String icon;
	public String title;
	public String link;

	public CourseInfo() {
	}

	public CourseInfo(Object arg0, Object arg1, Object arg2) {
	}
}
