package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

public class WebviewTitleParseBean extends BaseBean {
	public RightButtons rightButtons;
	public LeftButtons leftButtons;
	public CharSequence navigationBarTitle;

	public static class TitleButton {
		public CharSequence style;
		public CharSequence icon;
		public CharSequence title;
		public CharSequence callback;
		public CharSequence callbackParameters;
	}

	public static class RightButtons {
		public boolean empty;

		public boolean isEmpty() {
			return empty;
		}

		public int size() {
			// TODO
			return 0;
		}

		public TitleButton get(int arg0) {
			// TODO
			return null;
		}
	}

	public static class LeftButtons {
		public boolean empty;

		public boolean isEmpty() {
			return empty;
		}

		public int size() {
			// TODO
			return 0;
		}

		public TitleButton get(int arg0) {
			// TODO
			return null;
		}
	}
}
