package com.ralvodor.bean;

public class PostInfoBean {
	public String createdatetime;
	public String pv;
	public String post_title;
	public java.util.ArrayList<String> thumbnail;
	public String detail_url;
	public String plate_url;
}
