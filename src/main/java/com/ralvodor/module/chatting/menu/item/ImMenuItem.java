package com.ralvodor.module.chatting.menu.item;

import com.ralvodor.sharelibrary.tree.menu.ChattingIpMenuItem_parcel;

/** A "more" menu entry of the one-to-one chat; the setters chain. */
public class ImMenuItem extends ChattingIpMenuItem_parcel {

	public ImMenuItem(String title) {
		super(title);
	}

	public ImMenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public ImMenuItem setIcon(int icon) {
		this.icon = icon;
		return this;
	}

	public ImMenuItem setType(int type) {
		this.type = type;
		return this;
	}
}
