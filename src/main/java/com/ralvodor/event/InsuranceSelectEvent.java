package com.ralvodor.event;

public class InsuranceSelectEvent {
	public com.ralvodor.parseBean.InsuranceParseBean.DataBean insurance;

	public static class Insurance {
		public int type;
	}
}
