package com.ralvodor.bean;

import com.ralvodor.parseBean.LifeListParseBean;
import java.util.List;
import java.util.Map;

public class BabyMemoryBean {
	public List<String> pics;
	public String unique_id;
	public List<String> texts;
	public List<String> ridList;
	public String rtid;
	public List<String> rtidList;
	public List<String> rstyleList;
	public Map<String, String> videoMap;
	public String rstyle;
	public String rtext;
	public String id;
	public LifeListParseBean.LifeListItemImage info;
	public int width;
	public int height;
	public int type;
	public String rtime;
	public String thum;
	public String data;
	public String imageAbsolutePath;
	public String rtype;
	public String timeadd;
	public String typetext;
	public String vinfo;
	public String rid;
	public String isSelected;

	public BabyMemoryBean() {
	}

	public BabyMemoryBean(Object arg0) {
	}

	public void setInfo(LifeListParseBean.LifeListItemImage info) {
		this.info = info;
	}
}
