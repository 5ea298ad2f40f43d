package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class WebDialogBottomMenuParseBean extends BaseBean {
	public String colors;
	public String title;
	public String items;
}
