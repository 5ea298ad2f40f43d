package com.ralvodor.bean;

public class PublicMsgBean {
	public String url;
	public String type;
	public String data;

	public static class NtBean {
		public String head_text;
		public String tail_text;
		public String url;
		public String sender;
		public String notify_id;
		public String data;
	}
}
