package com.ralvodor.bean;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChatdetailPublish implements Serializable {
	public String pStyle;
	public long pTempTimeid;
	public ConcurrentHashMap<String, String> currFinishUploadMap = new ConcurrentHashMap<String, String>();
	public String pInsuranceid;
	public String pTitle;
	public String timelineid;
	public String pContent;
	public ArrayList<Image> images = new ArrayList<Image>();
	public boolean isHasSendVideo;
	public String sendVideoPath;
	public String classid;
	public String content;
	public String checkinid;
	public String classname;
	public String schoolname;
	public String publishtype;
	public String pCheckinid;
	public String PreventKid;
	public String pKid;
	public int statu;
	public ArrayList<Image> imagesloaded = new ArrayList<Image>();
	public int progress;
	public int videoStatus;
	public ArrayList<String> currVerificationImage = new ArrayList<String>();
	public long traffic;
	public String pUploadVideoUrl;
	public String pUploadVideoThum;
	public long pUplaodVideoSize;
	public String pUploadOriginalDefinition;
	public String pUploadVideoLength;
	public String errorinfo;
	public String pUploadVpic;
	public String pUploadSize;
	public int topicId;

	/**
	 * Sets progress (0-100) from the bytes uploaded so far over all images.
	 */
	public void resetProgress() {
		long uploaded = 0;
		long total = 0;
		if (images != null) {
			for (Image image : images) {
				uploaded += image.uploadSize;
				total += image.totalSize;
			}
		}
		progress = total > 0 ? (int) (uploaded * 100 / total) : 0;
	}
}
