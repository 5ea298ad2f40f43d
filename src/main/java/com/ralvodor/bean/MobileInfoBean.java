package com.ralvodor.bean;

public class MobileInfoBean {
	public String model;
	public String brand;
	public String sdk;
	public String version;
}
