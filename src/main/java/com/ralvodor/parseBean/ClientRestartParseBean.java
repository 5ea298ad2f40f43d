package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.uploadvideo.VideoUploader;

/**
 * The server's answer when the client (re)starts: settings, upload types, domains and the
 * user's chat contacts.
 */
public class ClientRestartParseBean extends BaseBean {
	public long time;
	public String[] schemas;
	public String[] domain;
	public String ttf;
	public BaseUploader.UploadType imageType;
	public VideoUploader.UploadType videoType;
	public String videotype;
	/** 1 when the client should look for a new version. */
	public int check_update;
	/** 1 when the intelligent chat sync is on. */
	public int intelli_chat;
	/** The chat version the server runs, e.g. "4.0". */
	public String im_version;
	public Data data;
	public ContactBean contact;

	public boolean needCheckUpdate() {
		return check_update == 1;
	}

	public boolean needIntelliChat() {
		return intelli_chat == 1;
	}

	public boolean useVersion4_0() {
		return "4.0".equals(im_version);
	}

	public BaseUploader.UploadType getImageType() {
		return imageType;
	}

	public VideoUploader.UploadType getVideoType() {
		return videoType;
	}

	/** The user's push switches: 1 is on. */
	public static class Data {
		public int push_class;
		public int push_social;
		public int push_chat;

		public boolean canPushClass() {
			return push_class == 1;
		}

		public boolean canPushSocial() {
			return push_social == 1;
		}

		public boolean canPushChat() {
			return push_chat == 1;
		}
	}
}
