package com.ralvodor.sharelibrary.bean.messagemonitor;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class DailyMessageMonitorBean extends BaseBean {
	public List<ItemsBean> items;

	public static class ItemsBean {
		public String groupName;
		public String senderName;
		public long sendTime;
		public boolean revoke;
		public String senderPhoto;
		public boolean isExpanded;
		public String mobile;
		public String span;

		public boolean isRevoke() {
			return revoke;
		}

		public String getSpan() {
			return span;
		}
	}
}
