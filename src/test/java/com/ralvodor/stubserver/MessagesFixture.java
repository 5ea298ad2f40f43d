package com.ralvodor.stubserver;

import android.app.Application;

import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.util.AppInitHelper;
import com.ralvodor.util.NotificationHelper;
import com.ralvodor.teacher.TeacherFixture;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import app.data.prefs.SharedPrefs;

/**
 * The set-up of the messages tests: the stand-in server on a free port, a signed-in teacher who manages one
 * kindergarten, the app's push set up as the home screen does (PushHelper), and the message store opened
 * on this test's application.
 */
public class MessagesFixture extends TeacherFixture {

	public Application app;
	public String kindergartenId;
	public String checkinId;

	public MessagesFixture(String mobile) {
		super(mobile, "Teacher", "secret1");
	}

	@Override
	public MessagesFixture start() throws Exception {
		super.start();
		app = RuntimeEnvironment.getApplication();
		AppInitHelper.init(app);
		// Singletons of the app that hold another test's application are dropped.
		reset(PublicMessageCache.class, "instance");
		reset(NotificationHelper.class, "sInstance");
		PublicMessageCache.getInstance().init(app);
		PushHelper.init(app);
		SharedPrefs.putBoolean("hasLogin", true);
		kindergartenId = createKindergarten("Sunny Kindergarten");
		checkinId = kindergartenCheckinId();
		return this;
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Hands a transmitted message to the app as the push SDK does. */
	public boolean push(String payload) {
		return PushManager.getInstance().deliverMessage(app,
				new GTTransmitMessage("app", "task" + payload.hashCode(), "msg" + payload.hashCode(), payload.getBytes(StandardCharsets.UTF_8)));
	}

	/** A pushed class or community message as the server sends it: type 1 is a reply to a post. */
	public static String messagePayload(String kind, int dataType, String timelineId, String nick, String content, long time) {
		return "{\"aps\":{\"alert\":\"" + nick + ": " + content + "\",\"data\":\"" + dataType + "|0|" + timelineId
				+ "\",\"notification\":0},\"customMsg\":{\"type\":\"" + kind + "\",\"url\":\"\",\"data\":{\"type\":" + dataType
				+ ",\"createdatetime\":" + time + ",\"postid\":\"" + timelineId + "\",\"data\":{\"timelineid\":\"" + timelineId
				+ "\",\"nick\":\"" + nick + "\",\"memberid\":\"7\",\"content\":\"" + content + "\"}}}}";
	}

	/** A setting the server stored for the signed-in teacher (e.g. the bound push client id "deviceid"). */
	public String accountSetting(String key) throws Exception {
		Field f = StubServer.class.getDeclaredField("store");
		f.setAccessible(true);
		ServerStore store = (ServerStore) f.get(server.server);
		ServerStore.Account account = store.session(accesstoken, openid);
		return account == null ? null : account.settings.get(key);
	}

	/** The first view under root that shows this text, or null. */
	public static android.view.View findText(android.view.View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.view.View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the item with this text in the dialog shown last. */
	public static void tapInLatestDialog(String text) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		org.junit.Assert.assertNotNull("no dialog shown", dialog);
		android.view.View item = findText(dialog.getWindow().getDecorView(), text);
		org.junit.Assert.assertNotNull("no item " + text, item);
		item.performClick();
	}
}
