package com.ralvodor.other.ad;

import java.util.List;

public class DspDataBean {
	public Bayescom bayescom;
	public int adStartFrame;
	public String adUrl;

	public String getAdUrl() {
		return adUrl;
	}

	public static class Bayescom {
		public List<Bayescom.ImpItem> imp;

		public static class ImpItem {
			public boolean xunFei;

			public boolean isXunFei() {
				return xunFei;
			}
		}
	}
}
