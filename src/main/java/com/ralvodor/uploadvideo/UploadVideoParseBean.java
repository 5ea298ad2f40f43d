package com.ralvodor.uploadvideo;

import com.ralvodor.parseBean.base.BaseBean;

public class UploadVideoParseBean extends BaseBean {
	public Exception exception;
	public String uploadType;
	public String videoUrl;
	public String thumbUrl;

	public static class Exception {
		public String url;
	}
}
