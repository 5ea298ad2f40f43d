package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;

import app.data.prefs.SharedPrefs;

/**
 * Publishing in the current class of KindergartenDataManager: pictures, video, text, quick letters
 * and live streams.
 */
public class PublishUtils {

	public static final int TYPE_PICTURE = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_TEXT = 3;

	/** Publish settings of the class timeline. */
	public static class Config {
		/** The check-ins chosen to publish to (comma-separated); none chosen: the shown class's own. */
		public String publishType;
	}

	public static Kindergarten getCurrentKindergarten() {
		return KindergartenDataManager.getInstance().getCurrentKindergarten();
	}

	private static CheckinClassBean getCurrentCheckin() {
		Kindergarten.KindergartenClass current = KindergartenDataManager.getInstance().currentClass;
		if (current == null || current.checkinInfo == null || TextUtils.isEmpty(current.checkinInfo.checkinid)) {
			return null;
		}
		if (current.checkinInfo.isGraduated()) {
			ToastUtils.show(com.ralvodor.teacher.R.string.classchat_tips_graduate);
			return null;
		}
		return current.checkinInfo;
	}

	public static void publishText(Context context) {
		publish(context, TYPE_TEXT);
	}

	public static void publishPicture(Context context) {
		publish(context, TYPE_PICTURE);
	}

	public static void publishPhoto(Context context) {
		publish(context, TYPE_PICTURE);
	}

	public static void publishVideo(Context context) {
		publish(context, TYPE_VIDEO);
	}

	private static void publish(Context context, int type) {
		CheckinClassBean checkin = getCurrentCheckin();
		if (checkin == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("checkin", checkin);
		launch(context, type, intent);
	}

	private static void launch(Context context, int type, Intent intent) {
		intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
		SharedPrefs.put("publish_group_kid", "");
		MediaCache.clear();
		switch (type) {
			case TYPE_PICTURE:
				intent.setClass(context, MediaSelectActivity.class);
				intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
				intent.putExtra("select_mode", 0);
				intent.putExtra("select_image_max", 50);
				intent.putExtra("showCheckOriginal", true);
				break;
			case TYPE_VIDEO:
				intent.setClass(context, MediaSelectActivity.class);
				intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
				intent.putExtra("INTENT_SELECT_VIDEO_ONLY", "INTENT_SELECT_VIDEO_ONLY");
				intent.putExtra("select_mode", 1);
				intent.putExtra("select_video_max", 1);
				break;
			default:
				intent.setClass(context, PublishInClassActivity.class);
				break;
		}
		IntentUtils.startActivity(context, intent);
	}

	public static void publishKuaixin(Context context) {
		CheckinClassBean checkin = getCurrentCheckin();
		if (checkin == null) {
			return;
		}
		startKuaixin(context, checkin.kindergartenid, checkin.checkinid, checkin.classid, checkin.kindergartenname, checkin.classname);
	}

	public static void startKuaixin(Context context) {
		publishKuaixin(context);
	}

	private static void startKuaixin(Context context, String kid, String checkinIds, String classIds, String kindergartenName, String className) {
		MediaCache.clear();
		KuaixinPublishBean bean = KuaixinPublishBean.build(kid, checkinIds, classIds, kindergartenName, className);
		IntentUtils.startActivity(context, new Intent(context, MediaSelectActivity.class)
				.putExtra("select_mode", 0)
				.putExtra("select_image_max", 50)
				.putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, bean));
	}

	/** The quick letter to the classes chosen on the multi-class screen. */
	public static void startPublish(Activity activity, String kid, String checkinIds, String classIds, String kindergartenName, String className) {
		startKuaixin(activity, kid, checkinIds, classIds, kindergartenName, className);
	}

	/**
	 * A position of the multi-class publish list (1 picture, 2 video, 3 text) with an intent that
	 * already holds the chosen classes.
	 */
	public static void startPublish(Activity activity, int position, Intent intent, boolean multiClass) {
		if (!multiClass && intent.getParcelableExtra("checkin") == null) {
			CheckinClassBean checkin = getCurrentCheckin();
			if (checkin == null) {
				return;
			}
			intent.putExtra("checkin", checkin);
		}
		switch (position) {
			case 1:
				launch(activity, TYPE_PICTURE, intent);
				break;
			case 2:
				launch(activity, TYPE_VIDEO, intent);
				break;
			case 3:
				launch(activity, TYPE_TEXT, intent);
				break;
		}
	}

	/** Live stream of the current class with the given live SDK. */
	public static void openLive(Context context, String liveSdk) {
		CheckinClassBean checkin = getCurrentCheckin();
		if (checkin == null) {
			return;
		}
		LiveStreamLauncher.startLiveStream(context, LiveStreamingTeacherActivity.class, checkin.kindergartenid,
				checkin.kindergartenname, checkin.classid, -1, null, liveSdk);
	}

	/** The live page of the plus menu. */
	public static void startLive(Context context, String liveUrl) {
		if (TextUtils.isEmpty(liveUrl)) {
			return;
		}
		Intent intent = new Intent(context, WebviewAct.class);
		intent.putExtra("weburl", liveUrl);
		IntentUtils.startActivity(context, intent);
	}
}
