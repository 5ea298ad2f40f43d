package com.ralvodor.event;

import com.ralvodor.fragment.tab1.KindergartenListEvent;

/**
 * The class timeline switched to the kindergarten/class selection it carries.
 */
public class ClassTimelineEvent {
	public KindergartenListEvent kindergartenListEvent;
	public KindergartenListEvent listEvent;

	public ClassTimelineEvent(KindergartenListEvent kindergartenListEvent) {
		this.kindergartenListEvent = kindergartenListEvent;
		this.listEvent = kindergartenListEvent;
	}
}
