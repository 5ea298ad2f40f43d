package com.ralvodor.bean;

/**
 * One target in a share grid: its id, label and icon.
 */
public class ShareForm {
	public int id;
	public String name;
	public int iconRes;

	public ShareForm(int id, String name, int iconRes) {
		this.id = id;
		this.name = name;
		this.iconRes = iconRes;
	}
}
