package com.ralvodor.sharelibrary.bean;

public class ServiceAccountBean {
	public String name;
	public int accountId;
}
