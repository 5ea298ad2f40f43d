package com.ralvodor.sharelibrary.tree.menu;

/** One entry of the chat input's "more" menu: title, icon, type, whether it can be used, and what a tap does. */
public class ChattingIpMenuItem_parcel {

	public interface ClickCallback {
		void onClick();
	}

	public String title;
	public int icon;
	public int type;
	public boolean enabled;
	public ClickCallback clickCallback;

	public ChattingIpMenuItem_parcel(String title) {
		this.title = title;
	}

	public ChattingIpMenuItem_parcel setClickCallback(ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
		return this;
	}
}
