package com.ralvodor.bean;

public class KuaixinEditBean {
	public String typeInt;
	public String content;
	public String filePath;
	public String isSelected;
	public String src;

	public String build(int arg0, String arg1) {
		// TODO
		return null;
	}

	public String getItemBean(Image arg0) {
		// TODO
		return null;
	}

	public static class ItemBean {
		public String src;
		public String type;
		public String width;
		public String height;
		public String thumbnail;

		public String getThumbnail() {
			return thumbnail;
		}
	}
}
