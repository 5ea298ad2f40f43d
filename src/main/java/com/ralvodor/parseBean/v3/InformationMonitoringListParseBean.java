package com.ralvodor.parseBean.v3;

import java.io.Serializable;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class InformationMonitoringListParseBean extends BaseBean implements Serializable {
	public int auditOpen;
	public String auditMobile;
	public String auditName;
	public List<InfomationMonitoringData> data;
	public Statistic statistic;

	public static class InfomationMonitoringData implements Serializable {
		public Reply reply;
		public Timeline timeline;
		public List<InfomationMonitoringData.Call> calls;
		public String id;

		public static class Call implements Serializable {
			public String nick;
			public String mobile;
		}
	}

	public static class Reply implements Serializable {
		public String timelineid;
		public int status;
		public String replyid;
		public String checkinid;
		public String memberid;
		public String nick;
		public String content;
	}

	public static class ReplyList implements Serializable {
		public String content;
		public String replyid;
		public String timelineid;
		public String nick;
		public String checkinid;
		public String memberid;
		public String quotememberid;
		public String quotename;
	}

	public static class Statistic implements Serializable {
		public String audit_today;
		public String hide_today;
		public String timeline_today;
		public String reply_today;
		public String hide_total;
		public String call;
	}

	public static class Timeline implements Serializable {
		public int status;
		public String checkinid;
		public String memberid;
		public String nick;
		public String timelineid;
		public String content;
	}
}
