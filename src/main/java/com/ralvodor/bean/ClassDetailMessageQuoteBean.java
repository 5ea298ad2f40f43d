package com.ralvodor.bean;

import java.io.Serializable;

/**
 * The reply that a reply quotes: its id, author and author's check-in.
 */
public class ClassDetailMessageQuoteBean implements Serializable {
	public String quoteid;
	public String nick;
	public String quotename;
	public String quotememberid;
	public String checkinid;
	public String content;
}
