package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class WebDialogConfirmParseBean extends BaseBean {
	public Title title;
	public Content content;
	public WebDialogConfirmBtn left_btn;
	public WebDialogConfirmBtn right_btn;

	public static class WebDialogConfirmBtn {
		public String text;
		public String text_color;
		public String btn_color;
		public String btn_color_press;
		public String callback_method;
		public String callback_param;
	}

	public static class Title {
		public String text;
		public String color;
	}

	public static class Content {
		public String text;
		public String color;
	}
}
