package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class ExchangeHistoryBean extends BaseBean {
	public int count;
	public List<ExchangeInfo> logs;

	public static class ExchangeInfo {
		public String name;
		public long createTime;
		public String image;
	}
}
