package com.ralvodor.bean;

public class ClassAndCommunityMessageBean {
	public int dataType;
	public String memberid;
	public String nick;
	public String photo;
	public String status;
	public String timelineid;
	public int id;
	public String content;
	public String replyid;
	public String postid;
	public String plateid;
	public String style;
	public long createdatetime;
	public int isRead;
	public String openId;
	public String url;
	public String type;
	public String quoteid;
	public String floor;
	public String classname;
	public String mobile;
	public String roleid;
	public String quotecontent;
	public String classid;
	public String replyquoteid;
	public String platename;
	public String channelname;
	public String reply_vpic;
	public String vpic;
	public String video_thum;
}
