package com.ralvodor.bean;

public class ClassDetailMessageReplyBean {
	public String checkinid;
	public String content;
	public String memberid;
	public String mobile;
	public String nick;
	public String replyid;
	public String status;
	public String vpic;
	public Quote quote;

	public static class Quote {
		public String quoteid;
		public String nick;
	}
}
