package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class WebDialogConfirmParseBean extends BaseBean {
	public String title;
	public String content;
	public String left_btn;
	public String right_btn;

	public static class WebDialogConfirmBtn {
		public String text;
		public String text_color;
		public String btn_color;
		public String btn_color_press;
	}
}
