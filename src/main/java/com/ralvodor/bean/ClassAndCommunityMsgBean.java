package com.ralvodor.bean;

public class ClassAndCommunityMsgBean {
	public String url;
	public String type;
	public String data;
}
