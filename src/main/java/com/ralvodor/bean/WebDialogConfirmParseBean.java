package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class WebDialogConfirmParseBean extends BaseBean {
	public Title title;
	public Content content;
	public Left_btn left_btn;
	public Right_btn right_btn;

	public static class WebDialogConfirmBtn {
		public String text;
		public String text_color;
		public String btn_color;
		public String btn_color_press;
	}

	public static class Title {
		public String text;
		public String color;
	}

	public static class Content {
		public String text;
		public String color;
	}

	public static class Left_btn {
		public String callback_method;
		public String callback_param;
	}

	public static class Right_btn {
		public String callback_method;
		public String callback_param;
	}
}
