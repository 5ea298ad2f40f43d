package com.ralvodor.homepage.conversation.state;

import android.content.Context;

/**
 * App-wide state of the conversation list: whether it has been loaded, whether it must be
 * reloaded, and whether the login screen is showing.
 */
public class ConversationState {

	public static Context appContext;
	/** The conversation list has been loaded since the last sign-in. */
	public static boolean loaded;
	/** The conversation list must be loaded again when it is next shown. */
	public static boolean needRefresh = true;
	/** The login screen is on show (so no conversation screen should open). */
	public static boolean loginShowing;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		loaded = false;
		needRefresh = true;
		loginShowing = false;
	}
}
