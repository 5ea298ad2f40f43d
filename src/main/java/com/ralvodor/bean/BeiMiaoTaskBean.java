package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class BeiMiaoTaskBean extends BaseBean {
	public List<Task> task;

	public static class Task {
		public String name;
		public int times;
		public int max_times;
		public int delta;
	}
}
