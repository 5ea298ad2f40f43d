package com.ralvodor.other.beiye;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/** An answer of the partner ad network: the ads (imp) with their pictures, video, links and report URLs. */
public class BeiyeAdBean implements Serializable {

	public List<ImpBean> imp;

	/** One ad. */
	public static class ImpBean implements Serializable {
		/** Ad source name given by the network (e.g. "xunfei"). */
		public String adsource;
		/** 2 = the link downloads an app; otherwise it is opened. */
		public int action;
		public String link;
		public String deeplink;
		public List<String> imptk;
		public List<String> clicktk;
		public List<String> deeplinktk;
		public List<ImageBean> image;
		public List<VideoBean> video;
		public ExtBean ext;

		/** True for ads the network takes from iFlytek. */
		public boolean isXunFei() {
			return "xunfei".equalsIgnoreCase(adsource);
		}

		/** The label shown on the ad: its source, or the app's word for an ad. */
		public String getAdsource(Context context) {
			if (!TextUtils.isEmpty(adsource)) {
				return adsource;
			}
			int id = context.getResources().getIdentifier("timeline_ad", "string", context.getPackageName());
			return id == 0 ? "" : context.getString(id);
		}

		public static class ImageBean implements Serializable {
			public String iurl;
		}

		public static class VideoBean implements Serializable {
			public String vurl;
			public List<String> imptk;
		}

		/** Download reporting of an app ad: ptype 1 = the link first asks for the real download link. */
		public static class ExtBean implements Serializable {
			public int ptype;
			/** Reported when the download starts, finishes, the install starts and is done. */
			public List<String> ds;
			public List<String> df;
			public List<String> is;
			public List<String> inst;
		}
	}

	/** The answer to a ptype 1 link: the click id and the real download link. */
	public static class ExtDownloadBean implements Serializable {
		public DataBean data;

		public static class DataBean implements Serializable {
			public String clickid;
			public String dstlink;
		}
	}
}
