package com.ralvodor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Points the intents that callers build (extras already set or set afterwards) at the screen
 * they mean: the home screen, the one-to-one chat or a user's home page. The targets are named
 * by class name, so this helper does not pull those screens into every caller's build.
 */
public class IntentHelper {

	private static final String TAG = "IntentHelper";

	/** The home screen: a five-tab host that reads the "Class" extra to pick its tab. */
	private static final String HOME = "com.ralvodor.fragment.ClassGuideFragmentAty";
	/** The one-to-one chat with a teacher or parent ("targetid", "intent_imid", …). */
	private static final String CHAT = "easemob.ext.activity.ChattingActivity";
	/** A user's home page ("targetid", "showName", INTENT_MEMBER_ID, …): the copy that is built. */
	private static final String USER_HOME = "com.ralvodor.teacher.activity.UserHomeShowAty";

	private static final String EXTRA_NOTIFICATION_TRACK = "NotificationEventTrackBean";

	private static boolean discoveryTitleShown;
	private static boolean version4;

	private static void target(Context context, Intent intent, String className) {
		intent.setClassName(context, className);
	}

	// ---- home screen ----

	public static void addLaunchExtras(Context context, Intent intent) {
		target(context, intent, HOME);
	}

	public static void setMainTarget(Context context, Intent intent) {
		target(context, intent, HOME);
	}

	public static void setupHomeIntent(Context context, Intent intent) {
		target(context, intent, HOME);
	}

	public static void setMainActivity(Context context, Intent intent) {
		target(context, intent, HOME);
	}

	public static void setupMainIntent(Context context, Intent intent) {
		target(context, intent, HOME);
	}

	public static void prepare(Context context, Intent intent) {
		target(context, intent, HOME);
	}

	/**
	 * Called by the home screen with the intent it was started or re-started with. A tap on a
	 * push notification brings the push's tracking data along; it is reported once and then
	 * removed, so a later onNewIntent does not report it again.
	 */
	public static void handleIntent(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent != null && intent.hasExtra(EXTRA_NOTIFICATION_TRACK)) {
			Log.i(TAG, "opened from notification: " + intent.getSerializableExtra(EXTRA_NOTIFICATION_TRACK));
			intent.removeExtra(EXTRA_NOTIFICATION_TRACK);
		}
	}

	// ---- chat ----

	public static void setupChatIntent(Context context, Intent intent) {
		target(context, intent, CHAT);
	}

	public static void prepareChatIntent(Context context, Intent intent) {
		target(context, intent, CHAT);
	}

	public static void prepareForwardChat(Context context, Intent intent) {
		target(context, intent, CHAT);
	}

	public static void setChatTarget(Context context, Intent intent) {
		target(context, intent, CHAT);
	}

	public static void prepareChat(Context context, Intent intent) {
		target(context, intent, CHAT);
	}

	public static void setChatActivity(Context context, Intent intent) {
		target(context, intent, CHAT);
	}

	// ---- user home page ----

	public static void prepareIntent(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void setUserDataTarget(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void startWithIntent(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void setupProfileIntent(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void setUserHomePage(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void route(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void start(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void fillUserHomeIntent(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void setupUserHome(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void setUserHomeTarget(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void setDetailActivity(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	public static void prepareContactDetail(Context context, Intent intent) {
		target(context, intent, USER_HOME);
	}

	// ---- page flags set at sign-in ----

	/** Sets the two page flags below; sign-in clears both. */
	public static void reset(boolean showDiscoveryTitle, boolean useVersion4) {
		discoveryTitleShown = showDiscoveryTitle;
		version4 = useVersion4;
	}

	/** Whether the discovery page is laid out with its own title bar. */
	public static boolean isDiscoveryTitleShown() {
		return discoveryTitleShown;
	}

	/** Whether the version 4 pages are in use (passed on to web pages as a cookie). */
	public static boolean useVersion4() {
		return version4;
	}
}
