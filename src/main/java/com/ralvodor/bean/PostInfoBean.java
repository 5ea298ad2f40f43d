package com.ralvodor.bean;

import java.io.Serializable;

public class PostInfoBean implements Serializable {
	public String createdatetime;
	public String pv;
	public String post_title;
	public java.util.ArrayList<String> thumbnail;
	public String detail_url;
	public String plate_url;
}
