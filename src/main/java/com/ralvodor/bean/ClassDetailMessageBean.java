package com.ralvodor.bean;

public class ClassDetailMessageBean {
	public ClassDetailMessageReplyBean reply;
	public String roleid;
	public ClassDetailMessageQuoteBean quote;
}
