// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
// Groups are kept in memory; the app creates none, so getGroup finds only what was added.
package com.easemob.chat;

import java.util.Hashtable;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final Hashtable<String, EMGroup> groups = new Hashtable<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public void addGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	/** Groups live in memory only, so there is nothing to load. */
	public void loadAllGroups() {
	}
}
