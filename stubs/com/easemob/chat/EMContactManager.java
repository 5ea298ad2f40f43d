// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
// The blacklist is kept in memory per signed-in user.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class EMContactManager {

	private static final EMContactManager INSTANCE = new EMContactManager();

	private final Hashtable<String, Set<String>> blackLists = new Hashtable<String, Set<String>>();

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		Set<String> blackList = blackLists.get(user);
		if (blackList != null) {
			blackList.remove(username);
		}
	}
}
