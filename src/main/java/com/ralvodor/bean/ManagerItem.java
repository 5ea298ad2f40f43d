package com.ralvodor.bean;

public class ManagerItem {
	public String text;
	public int value;
	public String icon;
	public int newly;
	public int type;

	public String getText() {
		return text;
	}

	public int getValue() {
		return value;
	}

	public String getIcon() {
		return icon;
	}

	public int getNewly() {
		return newly;
	}

	public int getType() {
		return type;
	}
}
