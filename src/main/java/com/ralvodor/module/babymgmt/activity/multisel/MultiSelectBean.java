package com.ralvodor.module.babymgmt.activity.multisel;

public class MultiSelectBean {
	public String bean;

	public String getBean() {
		return bean;
	}
}
