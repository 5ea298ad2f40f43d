package com.ralvodor.bean;

public class CourseInfo {
	public String icon;
	public String title;
	public String link;

	public CourseInfo() {
	}

	public CourseInfo(String icon, String title, String link) {
		this.icon = icon;
		this.title = title;
		this.link = link;
	}
}
