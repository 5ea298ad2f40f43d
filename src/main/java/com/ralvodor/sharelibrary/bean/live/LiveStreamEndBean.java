package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class LiveStreamEndBean extends BaseBean {
	public Data data;

	public static class Data implements Serializable {
		public String programmeId;
		public String shareUrl;
		public boolean testChannel;
		public String shareTitle;
		public String shareContent;
		public String picUrl;
		public String programmeListPageUrl;
	}
}
