// Stand-in for the manager app module (com.manager_app), whose source is not in the tree and which no registry serves.
// The manager app's state as this app sees it: whether its contacts are loaded and active, the contacts by key,
// the login flags, and the chat messages mirrored to it (kept in order; no manager app server is reached).
// Once told that the user is signed in (setLoggedIn/setAutoLogin true) it reports back with a ManagerEventBean
// (actionType 0) on the app's event bus, which the sign-in and guide screens wait for to open home.
// contactMap and contactInfos hold com.manager_app.bean.ContactInfoParseBean.ContactInfoData values.
package com.manager_app;

import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import com.manager_app.bean.ManagerEventBean;
import com.ralvodor.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ManagerAppState {

	private static final ManagerAppState INSTANCE = new ManagerAppState();

	public boolean loaded;
	public boolean enabled;
	public boolean active;
	@SuppressWarnings("rawtypes")
	public SimpleArrayMap contactMap = new SimpleArrayMap();
	@SuppressWarnings("rawtypes")
	public SimpleArrayMap contactInfos = contactMap;

	private boolean loggedIn;
	private boolean autoLogin;
	private final List<String[]> sentImmsgs = new ArrayList<String[]>();

	public static ManagerAppState getInstance() {
		return INSTANCE;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
		reportSignedIn(loggedIn);
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
		reportSignedIn(autoLogin);
	}

	private void reportSignedIn(boolean signedIn) {
		if (signedIn) {
			EventBus.post(new ManagerEventBean());
		}
	}

	/** Mirrors a chat message (JSON content) sent to the contact kid/imid. */
	public synchronized void sendImmsg(String kid, String imid, String content) {
		sentImmsgs.add(new String[] {kid, imid, content});
		Log.d("ManagerAppState", "immsg to kid=" + kid + " imid=" + imid + ": " + content);
	}
}
