package com.ralvodor.event;

import com.ralvodor.fragment.tab1.KindergartenListEvent;

/**
 * A class was picked in the kindergarten/class switcher.
 */
public class ClassChatUpdateEvent {
	public KindergartenListEvent data;

	public ClassChatUpdateEvent(KindergartenListEvent data) {
		this.data = data;
	}
}
