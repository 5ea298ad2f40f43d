package com.ralvodor.config;

/**
 * Names of intent extras and preference keys shared between screens. The outbox (publishes
 * waiting to be sent) is one count and numbered items, whichever of its names a screen uses.
 */
public class IntentKeys {

	// outbox: count and items "PUBLISH_ITEM_<n>" (n from 1)
	public static final String PUBLISH_COUNT = "PUBLISH_COUNT";
	public static final String OUTBOX_COUNT = PUBLISH_COUNT;
	public static final String KEY_OUTBOX_COUNT = PUBLISH_COUNT;
	public static final String PUBLISH_ITEM_PREFIX = "PUBLISH_ITEM_";
	public static final String PUBLISH_ITEM = PUBLISH_ITEM_PREFIX;
	public static final String PUBLISH = PUBLISH_ITEM_PREFIX;
	public static final String OUTBOX_PREFIX = PUBLISH_ITEM_PREFIX;
	public static final String KEY_OUTBOX_ITEM = PUBLISH_ITEM_PREFIX;

	// forwarding
	public static final String FORWARD_DATA = "FORWARD_DATA";
	public static final String FORWARD_TEXT = "FORWARD_TEXT";
	public static final String EXTRA_FORWARD_DATA = "EXTRA_FORWARD_DATA";
	public static final String EXTRA_FORWARD_BEAN = "EXTRA_FORWARD_BEAN";

	// sharing
	public static final String SHARE_PARAMS = "SHARE_PARAMS";
	public static final String EXTRA_SHARE_PARAMS = "EXTRA_SHARE_PARAMS";
	public static final String KEY_SHARE_TEXT = "KEY_SHARE_TEXT";
	public static final String KEY_SHARE_IMAGE = "KEY_SHARE_IMAGE";

	// screens
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_PARAMS = "mapParams"; // the share map, under AppConstants.MAP_PARAMS_KEY
	public static final String EXTRA_TEACHER_MODE = "EXTRA_TEACHER_MODE";
	public static final String EXTRA_CLASS_NAME = "EXTRA_CLASS_NAME";
	public static final String EXTRA_IMID = "EXTRA_IMID";
	public static final String EXTRA_MEMBER_ID = "EXTRA_MEMBER_ID";
	public static final String MAP_EXTRA_KEY = "MAP_EXTRA_KEY";
	public static final String CHAT_TARGET_ID = "CHAT_TARGET_ID";
	public static final String FROM_TYPE = "FROM_TYPE";
	public static final String INSURANCE_ID = "INSURANCE_ID";
	public static final String KINDERGARTEN_NAME = "KINDERGARTEN_NAME";
	public static final String SELECTED_ID = "SELECTED_ID";
	public static final String UMENG_EVENT_ID = "UMENG_EVENT_ID";

	/** The name the app's database is kept under. */
	public static final String DATABASE_KEY = "teacher_db";
}
