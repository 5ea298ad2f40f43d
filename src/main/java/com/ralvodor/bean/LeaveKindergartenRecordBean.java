package com.ralvodor.bean;

import java.util.List;

public class LeaveKindergartenRecordBean {
	public int respCode;
	public String msg;
	public int babyCount;
	public int recordCount;
	public List<KickCardBean> data;

	public static class KickCardBean {
		public String kickTime;
		public String name;
		public String cardNum;
	}
}
