package com.ralvodor.sharelibrary.event;

/**
 * Posted when the current kindergarten changes, so that screens re-apply its skin.
 */
public class KinderSwitchEvent {

	public int kindergartenId;

	public KinderSwitchEvent(int kindergartenId) {
		this.kindergartenId = kindergartenId;
	}
}
