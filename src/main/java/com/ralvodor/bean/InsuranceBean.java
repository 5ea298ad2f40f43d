package com.ralvodor.bean;

public class InsuranceBean {
	public String content;
	public boolean isExpanded;
	public String showSpan;
	public String image_url;
	public String insurance_url;

	public String getShowSpan() {
		return showSpan;
	}
}
