package com.ralvodor.other.ad;

import java.util.List;

import com.ralvodor.other.beiye.BeiyeAdBean;

public class DspDataBean {
	public Bayescom bayescom;
	public int adStartFrame;
	public String adUrl;

	public String getAdUrl() {
		return adUrl;
	}

	public static class Bayescom {
		public List<BeiyeAdBean.ImpBean> imp;
	}
}
