package com.ralvodor.parseBean;

import com.ralvodor.other.ad.DspDataBean;
import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class BootimgParseBean extends BaseBean {
	public String bootLogoUrl;
	public String bootJumpUrl;
	public List<Bootimg> bootimg;
	public Inmobi inmobi;
	public DspDataBean dspData;
	public String bootBottomUrl;
	public String bootId;

	public static class Bootimg {
		public String cover;
		public String url;
		public String ad_id;
		public int media_type;
		public String width;
		public String height;
		public int countdown;
	}

	public static class Inmobi {
		public String url;
		public List<InmobiUrlBean> eventTracking;
		public String width;
		public String height;
		public String landingPage;
		public boolean openExternal;
	}

	public static class InmobiUrlBean {
		public List<String> urls;
	}
}
