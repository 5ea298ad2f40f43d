package com.ralvodor.event;

public class KindergartenExpandEvent {
	public int position;

	public int getPosition() {
		return position;
	}
}
