package com.ralvodor.timeline.bean;

public class AdParamBean {
	public int bcIndex;
	public int bcOffset;
	public String bcIndexList;
}
