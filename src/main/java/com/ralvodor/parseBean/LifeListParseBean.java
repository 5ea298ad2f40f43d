package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class LifeListParseBean extends BaseBean {
	public List<ListItem> list;

	public static class LifeListItem {
		public List<LifeListItemImage> list;
		public String rtext;
	}

	public static class LifeListItemImage {
	}

	public static class VideoInfo {
		public String size;
		public String length;
		public String original_definition;
		public String data;
		public String status;
	}

	public static class ListItem {
		public String rtime;
	}
}
