package com.ralvodor.bean;

import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

public class WebviewTitleParseBean extends BaseBean {
	public List<TitleButton> rightButtons;
	public List<TitleButton> leftButtons;
	public String navigationBarTitle;

	public static class TitleButton {
		public String style;
		public String icon;
		public String title;
		public String callback;
		public String callbackParameters;
	}
}
