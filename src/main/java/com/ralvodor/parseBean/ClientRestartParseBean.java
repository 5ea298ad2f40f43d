package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.ArrayList;

public class ClientRestartParseBean extends BaseBean {
	public long time;
	public String[] schemas;
	public String data;
	public String imageType;
	public String videoType;
	public String videotype;
	public Domain domain;
	public String ttf;
	public Contact contact;

	public boolean needCheckUpdate() {
		// TODO
		return false;
	}

	public boolean needIntelliChat() {
		// TODO
		return false;
	}

	public boolean useVersion4_0() {
		// TODO
		return false;
	}

	public String getImageType() {
		return imageType;
	}

	public String getVideoType() {
		return videoType;
	}

	public static class Data {
	}

	public static class Domain {
		public int length;
	}

	public static class Contact {
		public ArrayList<ContactBean.ContactItem> contact;
	}
}
