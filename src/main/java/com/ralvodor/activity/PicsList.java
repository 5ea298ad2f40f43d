/*
 * Single-element list wrapping one reply's pics string, so it can be put into a Bundle as a
 * Serializable for BigImageActivity.
 */
package com.ralvodor.activity;

import java.util.ArrayList;

public class PicsList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so serializing the list skips the activity reference.
	 */
	public final transient HuatiClassChatDetailActivity activity;
	public final String pics;

	public PicsList(HuatiClassChatDetailActivity activity, String pics) {
		this.activity = activity;
		this.pics = pics;
		add(pics);
	}
}
