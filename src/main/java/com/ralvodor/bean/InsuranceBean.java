package com.ralvodor.bean;

import java.io.Serializable;

public class InsuranceBean implements Serializable {
	public String content;
	public boolean isExpanded;
	public String showSpan;
	public String image_url;
	public String insurance_url;

	public String getShowSpan() {
		return showSpan;
	}
}
