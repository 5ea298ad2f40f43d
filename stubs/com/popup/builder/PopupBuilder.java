// Stand-in for the popup builder library (com.popup.builder), which no registry serves: collects where and what a
// popup shows; build() hands the collected Params to whatever shows the popup.
package com.popup.builder;

import android.view.View;

public class PopupBuilder {

	private final Params params = new Params();

	public PopupBuilder anchor(View anchor) {
		params.anchor = anchor;
		return this;
	}

	public PopupBuilder contentView(View contentView) {
		params.contentView = contentView;
		return this;
	}

	public PopupBuilder offsetX(int offsetX) {
		params.offsetX = offsetX;
		return this;
	}

	public PopupBuilder offsetY(int offsetY) {
		params.offsetY = offsetY;
		return this;
	}

	public PopupBuilder style(Object style) {
		params.style = style;
		return this;
	}

	public Params build() {
		return params;
	}

	public static class Params {

		public View anchor;
		public View contentView;
		public int offsetX;
		public int offsetY;
		public Object style;
	}
}
