package com.ralvodor.bean;

public class VoiceBroadcastPushBean {
	public Data data;

	public static class Data {
		public int classid;
		public String text;
		public String createdatetime;
		public String cardnum;
	}
}
