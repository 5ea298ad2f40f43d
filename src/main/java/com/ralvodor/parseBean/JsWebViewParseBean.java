package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

public class JsWebViewParseBean extends BaseBean {
	public static final int BTN_SHARE_OFF = 0;
	public static final int BTN_SHARE_ON = 1;
	public int shareStatus;
	public int show;
	public String url;
	public String title;
	public String image;
	public String content;
}
