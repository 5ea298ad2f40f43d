/*
 * Holds a single photo string, the current member's photo, read through the listener's activity
 * when the list is built.
 */
package com.ralvodor.activity;

import java.util.ArrayList;

public class MemberPhotoList extends ArrayList<String> {

	private final AvatarOptionListener listener;

	public MemberPhotoList(AvatarOptionListener listener) {
		super();
		this.listener = listener;
		add(this.listener.activity.getMemberInfo().data.photo);
	}

}
