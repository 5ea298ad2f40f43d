package com.ralvodor.other.beiye;

import android.content.Context;

import java.util.List;

public class BeiyeAdBean {

	public static class ExtDownloadBean {
		public ExtDownloadBean.Data data;

		public static class Data {
			public String clickid;
			public String dstlink;
		}
	}

	public static class ImpBean {
		public List<ImpBean.ImageItem> image;
		public boolean xunFei;
		public String link;
		public List<String> imptk;
		public int action;
		public ImpBean.ExtBean ext;
		public String deeplink;
		public List<String> deeplinktk;
		public List<String> clicktk;
		public List<ImpBean.VideoBean> video;
		public String adsource;

		public boolean isXunFei() {
			return xunFei;
		}

		/** The name of the ad source to show on the ad, or "" when the ad names none. */
		public String getAdsource(Context context) {
			return adsource != null ? adsource : "";
		}


		public static class VideoBean {
			public String vurl;
			public List<String> imptk;
		}

		public static class ExtBean {
			public int ptype;
			public List<String> ds;
			public List<String> df;
			public List<String> is;
			public List<String> inst;
		}

		public static class ImageItem {
			public String iurl;
		}
	}
}
