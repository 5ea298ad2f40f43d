package com.ralvodor.bean;

import java.util.List;

public class ChatdetailPublish {
	public String pStyle;
	public Number pTempTimeid;
	public List<String> currFinishUploadMap;
	public String pInsuranceid;
	public CharSequence pTitle;
	public String timelineid;
	public String pContent;
	public List<Image> images;
	public boolean isHasSendVideo;
	public String sendVideoPath;
	public String classid;
	public String content;
	public String checkinid;
	public String classname;
	public String schoolname;
	public String publishtype;
	public String pCheckinid;
	public CharSequence PreventKid;
	public CharSequence pKid;
	public int statu;
	public List<Image> imagesloaded;
	public int progress;
	public int videoStatus;
	public List<String> currVerificationImage;
	public long traffic;
	public CharSequence pUploadVideoUrl;
	public String pUploadVideoThum;
	public long pUplaodVideoSize;
	public String pUploadOriginalDefinition;
	public String pUploadVideoLength;
	public String errorinfo;
	public CharSequence pUploadVpic;
	public String pUploadSize;
	public int topicId;

	public String resetProgress() {
		// TODO
		return null;
	}

	public static class Image {
		public boolean isVideo;
		public String ColorUtils;
		public String LogUtil;
		public String BitmapFileLoader;
	}
}
