package com.ralvodor.bean;

public class ClassDetailMessageBean {
	public String reply;
	public String roleid;
	public String quote;
}
