package com.ralvodor.bean;

public class MobileInfoBean {
	public String model;
	public String brand;
	public int sdk;
	public String version;
}
