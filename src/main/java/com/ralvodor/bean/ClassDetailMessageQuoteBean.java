package com.ralvodor.bean;

public class ClassDetailMessageQuoteBean {
	public String quoteid;
	public String nick;
}
