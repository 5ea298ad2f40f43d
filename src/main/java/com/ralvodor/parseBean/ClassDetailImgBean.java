package com.ralvodor.parseBean;

public class ClassDetailImgBean {
	public int type;
	public String imgulrString;
	public String vedioUrl;
	public String video_status;
	public String video_length;
	public String video_size;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getImgulrString() {
		return imgulrString;
	}

	public String getVedioUrl() {
		return vedioUrl;
	}

	public void setVideo_status(String video_status) {
		this.video_status = video_status;
	}

	public void setImgulrString(String imgulrString) {
		this.imgulrString = imgulrString;
	}

	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}

	public void setVideo_length(String video_length) {
		this.video_length = video_length;
	}

	public void setVideo_size(String video_size) {
		this.video_size = video_size;
	}
}
