package com.ralvodor.fragment.tab1.life_headview;

/**
 * One entry of the service grid in the timeline header: a built-in service named by its string
 * resource (the resource also tells ServiceItemHolder what to open), or a configured one with its
 * own name, icon, link and statistics event.
 */
public class HeadItem {

	public int nameRes;
	public String name;
	public String iconUrl;
	public String link;
	public String eventId;

	public HeadItem(int nameRes) {
		this.nameRes = nameRes;
	}
}
