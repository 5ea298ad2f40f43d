package com.ralvodor.sharelibrary.bean;

public class SuperBrandUpdateInfoBean {
	public String downloadUrl;
	public String noticeSign;
	public String noticeContent;
}
