package com.ralvodor.parseBean;

public class ClassDetailImgBean {
	public int type;
	public String imgulrString;
	public String vedioUrl;
	public String video_status;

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
}
