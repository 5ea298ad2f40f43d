package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class BeiMiaoDetailBean extends BaseBean {
	public int count;
	public List<ActionInfo> logs;

	public static class ActionInfo {
		public String name;
		public long createTime;
		public int delta;
	}
}
