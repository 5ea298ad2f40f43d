package com.ralvodor.sharelibrary.bean.live;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;

import java.io.Serializable;

public class LiveStreamCreateBean extends BaseBean {
	public Data data;

	public static class Data implements Serializable {
		public LiveStreamType liveStreamType;
		public long millisTime;
		public LiveStreamConfig liveStreamConfig;
		public LiveStreamOrientationType orientationType;
		public String kindergartenId;
		public String classIds;
		public String kindergartenName;
		public String name;
		public String programmeId;
		public String shareUrl;
		public boolean testChannel;
		public boolean ban;
		public boolean forbidden;
		public String channelName;
		public String rtmpPushUrl;
		public long liveTime;
		public boolean recoding;
		public int resolution;
		public int liveSdk;

		public boolean isBan() {
			return ban;
		}

		public boolean isForbidden() {
			return forbidden;
		}
	}
}
