package com.ralvodor.parseBean;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class LifeListParseBean extends BaseBean {
	public List<LifeListItem> list;

	public static class LifeListItem {
		public List<LifeListItemImage> list;
		public String rtext;
		public String rtime;
	}

	public static class LifeListItemImage implements Serializable {
		public String id;
		public String thum;
		public String data;
		public int width;
		public int height;
		public int type;
	}

	public static class VideoInfo implements Serializable {
		public String size;
		public String length;
		public String original_definition;
		public String data;
		public String thum;
		public String status;
	}
}
