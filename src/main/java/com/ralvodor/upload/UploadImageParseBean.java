package com.ralvodor.upload;

import com.ralvodor.parseBean.base.BaseBean;

public class UploadImageParseBean extends BaseBean {
	public String url;
	public String hash;
	public String imageurl;
}
