package com.ralvodor.bean;

public class WebViewUserInfoBean {
	public String mobile;
	public String openid;
	public String version;
	public String model;
	public String accesstoken;
}
