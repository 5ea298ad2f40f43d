package com.ralvodor.bean;

/**
 * One row of the class website management list: its name and icon.
 */
public class WebsiteManageBean {
	public String name;
	public int iconRes;

	public WebsiteManageBean(String name, int iconRes) {
		this.name = name;
		this.iconRes = iconRes;
	}
}
