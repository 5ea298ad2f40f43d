package com.ralvodor.bean;

public class PostInfoBean {
	public String createdatetime;
	public String pv;
	public String post_title;
	public String thumbnail;
	public String detail_url;
}
