package com.ralvodor.bean;

public class KuaixinEditBean {
	public int typeInt;
	public String content;
	public CharSequence filePath;
	public boolean isSelected;
	public CharSequence src;

	public KuaixinEditBean build(int arg0, String arg1) {
		// TODO
		return null;
	}

	public ItemBean getItemBean(Image arg0) {
		// TODO
		return null;
	}

	public static class ItemBean {
		public CharSequence src;
		public String type;
		public String width;
		public String height;
		public CharSequence thumbnail;

		public CharSequence getThumbnail() {
			return thumbnail;
		}
	}
}
