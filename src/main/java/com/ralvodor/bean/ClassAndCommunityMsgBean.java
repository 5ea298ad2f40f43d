package com.ralvodor.bean;

public class ClassAndCommunityMsgBean {
	public String url;
	public String type;
	public Data data;

	public static class Data {
		public int type;
		public String quoteid;
		public String postid;
		public long createdatetime;
		public Data.DataBean data;

		public static class DataBean {
			public String timelineid;
			public String content;
			public String photo;
			public String nick;
			public String floor;
			public String classname;
			public String memberid;
			public String mobile;
			public String roleid;
			public String style;
			public String replyid;
			public String quotecontent;
			public String classid;
			public String quoteid;
			public String plateid;
			public String platename;
			public String channelname;
			public String reply_vpic;
			public String vpic;
			public String video_thum;
		}
	}
}
