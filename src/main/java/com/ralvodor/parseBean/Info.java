package com.ralvodor.parseBean;

/** A teacher of a class as the timeline answer lists them under "teachers": whom a parent can call. */
public class Info {
	public String nick;
	public String mobile;
}
