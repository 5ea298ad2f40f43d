package com.ralvodor.bean;

public class PublicMessageBean {
	public Integer cid;
	public String name;
	public String text;
	public String photo;
	public long createdatetime;
	public String type;
	public boolean ack;
	public int notifyid;
	public int sender;
	public String id;
	public String head_text;
	public String tail_text;
	public String url;
	public String content;
	public String keywords;
	public int isRead;
	public String openId;
	public String urlLink;
	public int pushRecordId;
	public int dataType;
	public String data;
	public String head_image;
	public String image;
	public String text1;
	public String text2;
}
