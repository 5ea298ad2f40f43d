package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a post, picture, video or page. No social SDK is reachable here, so every share
 * goes to Android's share sheet (the chooser of ACTION_SEND) with the title, text, link and,
 * for a local picture, the picture itself. The platform-named methods (WeChat, QQ...) do the
 * same; the sheet lets the user pick the app.
 */
public class ShareUtil {

	private static final String TAG = "ShareUtil";
	private static final String SHARE_PREFIX = "share_";

	/** What to share, set in a chain (ShareParams.create().setTitle(..).setLink(..)). */
	public static class ShareParams {
		public int type;
		public String title = "";
		public String content = "";
		public String imagePath = "";
		public String link = "";
		public String extraText = "";
		public int mode;
		public int position;
		public boolean showOthers;
		public List<String> platforms = new ArrayList<String>();

		public static ShareParams create() {
			return new ShareParams();
		}

		public ShareParams setType(int type) {
			this.type = type;
			return this;
		}

		public ShareParams setTitle(String title) {
			this.title = title;
			return this;
		}

		public ShareParams setContent(String content) {
			this.content = content;
			return this;
		}

		public ShareParams setImagePath(String imagePath) {
			this.imagePath = imagePath;
			return this;
		}

		public ShareParams setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareParams setExtraText(String extraText) {
			this.extraText = extraText;
			return this;
		}

		public ShareParams setMode(int mode) {
			this.mode = mode;
			return this;
		}

		public ShareParams setPosition(int position) {
			this.position = position;
			return this;
		}

		public ShareParams setShowOthers(boolean showOthers) {
			this.showOthers = showOthers;
			return this;
		}

		public ShareParams setPlatforms(List<String> platforms) {
			this.platforms = platforms;
			return this;
		}
	}

	public static void init(Context context) {
		Log.i(TAG, "sharing through the system share sheet");
	}

	public static void configPlatforms(Context context) {
		init(context);
	}

	/** The prefix of a shared item's title. */
	public static String getSharePrefix(Context context) {
		return SHARE_PREFIX;
	}

	/** Opens the share sheet; the text holds the content and the link, a local image is attached. */
	private static void send(Context context, String title, String content, String image, String link) {
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(content)) {
			text.append(content);
		}
		if (!TextUtils.isEmpty(link)) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(link);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TITLE, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (!TextUtils.isEmpty(image) && !image.startsWith("http") && new File(image).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, AppUtils2.getFileUri(context, new File(image)));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	// ---- posts, pictures and videos: (content, picture, link or video, id, kind, position, flag, title, extra ids) ----

	public static void share(Context context, String content, String image, String link, String uniqueId, int mode,
			int position, boolean showOthers, String title) {
		send(context, title, content, image, link);
	}

	public static void share(Context context, String content, String image, String link, String uniqueId, int mode,
			int position, boolean showOthers, String title, String[] extras) {
		send(context, title, content, image, link);
	}

	public static void share(Context context, String content, String image, String link, String uniqueId, int mode,
			int position, boolean showOthers, String title, String extra) {
		send(context, title, content, image, link);
	}

	public static void share(Context context, String content, String image, String link, String uniqueId, int mode,
			int position, boolean showOthers, String title, String id, String url, String source) {
		send(context, title, content, image, TextUtils.isEmpty(url) ? link : url);
	}

	public static void share(Context context, int type, String content, String image, String link, String uniqueId,
			int mode, int position, boolean showOthers, String title) {
		send(context, title, content, image, link);
	}

	public static void share(Context context, int type, String content, String image, String link, String uniqueId,
			int mode, int position, boolean showOthers, String title, String[] extras) {
		send(context, title, content, image, extras != null && extras.length > 1 && !TextUtils.isEmpty(extras[1]) ? extras[1] : link);
	}

	/** checkin: the class the item belongs to. */
	public static void share(Context context, int type, String content, String image, String link, String uniqueId,
			int mode, int position, boolean showOthers, String title, Object checkin, String[] extras) {
		send(context, title, content, image, link);
	}

	public static void shareWithCheckin(Context context, int type, String content, String image, String link,
			String uniqueId, int mode, int position, boolean showOthers, String title, Object checkin, String timelineId) {
		send(context, title, content, image, link);
	}

	public static void showShare(Context context, String content, String image, String link, String uniqueId, int mode,
			int position, boolean showOthers, String title, Object checkin, boolean showSave, String[] extras) {
		send(context, title, content, image, link);
	}

	public static void showShareDialog(Context context, String content, String image, String link, String uniqueId,
			int mode, int position, boolean showOthers, String title, String[] extras) {
		send(context, title, content, image, link);
	}

	public static void showShareDialog(Context context, ShareParams params) {
		send(context, params.title, params.content, params.imagePath, params.link);
	}

	/** A local picture. */
	public static void shareWithDefaults(Context context, String imagePath, boolean showOthers) {
		send(context, "", "", imagePath, "");
	}

	/** A link with its title and text. */
	public static void share(Context context, String link, String title, String image, String content) {
		send(context, title, content, image, link);
	}

	// ---- a page to one platform: (link, title, picture, text) ----

	public static void shareToFriend(Context context, String link, String title, String image, String content) {
		send(context, title, content, image, link);
	}

	public static void shareToWX(Context context, String link, String title, String image, String content) {
		send(context, title, content, image, link);
	}

	public static void shareToQzone(Context context, String link, String title, String image, String content) {
		send(context, title, content, image, link);
	}

	public static void shareToWeixin(Context context, String link, String title, String image, String content) {
		send(context, title, content, image, link);
	}

	/** (link, title, text, picture) */
	public static void shareToQQ(Context context, String link, String title, String content, String image) {
		send(context, title, content, image, link);
	}

	public static void shareToQZone(Context context, String link, String title, String content, String image) {
		send(context, title, content, image, link);
	}

	public static void shareToWeChat(Context context, String link, String title, String content, String image) {
		send(context, title, content, image, link);
	}

	public static void shareToWeChatTimeline(Context context, String link, String title, String content, String image) {
		send(context, title, content, image, link);
	}

	/** listener: the share SDK's result listener; the share sheet reports no result. */
	public static void shareToQQ(Context context, String link, String title, String image, String content, Object listener) {
		send(context, title, content, image, link);
	}

	public static void shareToWechat(Context context, String link, String title, String image, String content, Object listener) {
		send(context, title, content, image, link);
	}

	public static void shareToWechatMoments(Context context, String link, String title, String image, String content,
			Object listener) {
		send(context, title, content, image, link);
	}
}
