package com.ralvodor.bean;

public class KuaixinEditBean {
	public int typeInt;
	public String content;
	public String filePath;
	public boolean isSelected;
	public String src;

	public static KuaixinEditBean build(int typeInt, String src) {
		KuaixinEditBean bean = new KuaixinEditBean();
		bean.typeInt = typeInt;
		// An image (1) or video (2) row holds the file to upload; the others an address (a stage's icon).
		if (typeInt == 1 || typeInt == 2) {
			bean.filePath = src;
		} else {
			bean.src = src;
		}
		return bean;
	}

	/** The item to publish for this row once its file is uploaded as the given image. */
	public ItemBean getItemBean(Image image) {
		ItemBean itemBean = new ItemBean();
		itemBean.src = image.uploadname;
		itemBean.type = image.isVideo ? "video" : "image";
		itemBean.width = String.valueOf(image.width);
		itemBean.height = String.valueOf(image.height);
		itemBean.thumbnail = image.thumbnailPath;
		return itemBean;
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
