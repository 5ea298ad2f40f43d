package com.ralvodor.bean;

/**
 * A header row in a contact list: type 0 is a section title, 1 an empty-list notice.
 */
public class Bean {
	public int type;
	public String text;

	public Bean(String text) {
		this.text = text;
	}

	public Bean(int type, String text) {
		this.type = type;
		this.text = text;
	}
}
