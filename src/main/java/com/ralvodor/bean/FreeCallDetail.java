package com.ralvodor.bean;

public class FreeCallDetail {
	public String endtime;
	public String starttime;
}
