package com.ralvodor.timeline.bean;

import java.util.List;

public class AdParamBean {
	public int bcIndex;
	public int bcOffset;
	public List<Integer> bcIndexList;
}
