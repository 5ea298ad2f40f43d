package com.ralvodor.upload;

import com.ralvodor.parseBean.base.BaseBean;

public class UploadImageParseBean extends BaseBean {
	public CharSequence url;
	public CharSequence hash;
	public CharSequence imageurl;
}
