package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;
import java.util.List;

public class WebDialogBottomMenuParseBean extends BaseBean {
	public List<String> colors;
	public String title;
	public List<String> items;
}
