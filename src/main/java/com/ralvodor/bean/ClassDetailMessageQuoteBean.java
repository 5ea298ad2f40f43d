package com.ralvodor.bean;

import java.io.Serializable;

public class ClassDetailMessageQuoteBean implements Serializable {
	public String quoteid;
	public String nick;
	public String content;
}
