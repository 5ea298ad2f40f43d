package com.ralvodor.bean;

import java.io.Serializable;

import com.ralvodor.parseBean.LifeListParseBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BabyMemoryBean implements Serializable {
	public ArrayList<String> pics;
	public String unique_id;
	public List<String> texts;
	public List<Integer> ridList;
	public String rtid;
	public List<String> rtidList;
	public List<String> rstyleList;
	public Map<String, LifeListParseBean.VideoInfo> videoMap;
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
	public int rtype;
	public String timeadd;
	public int typetext;
	public LifeListParseBean.VideoInfo vinfo;
	public int rid;
	public boolean isSelected;

	public BabyMemoryBean() {
	}

	/** One memory of the given day group; setInfo then picks its image. */
	public BabyMemoryBean(LifeListParseBean.LifeListItem item) {
		this.rtime = item.rtime;
		this.timeadd = item.rtime;
		this.rtext = item.rtext;
	}

	public void setInfo(LifeListParseBean.LifeListItemImage info) {
		this.info = info;
		this.id = info.id;
		this.thum = info.thum;
		this.data = info.data != null ? info.data : info.thum;
		this.width = info.width;
		this.height = info.height;
		this.type = info.type;
	}
}
