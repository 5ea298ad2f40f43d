package com.ralvodor.event;

import com.ralvodor.fragment.tab1.KindergartenListEvent;

public class ClassTimelineEvent {
	public KindergartenListEvent kindergartenListEvent;
	public KindergartenListEvent listEvent;

	public ClassTimelineEvent() {
	}

	public ClassTimelineEvent(KindergartenListEvent arg0) {
	}
}
