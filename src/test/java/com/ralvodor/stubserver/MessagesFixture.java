package com.ralvodor.stubserver;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.util.AppInitHelper;
import com.ralvodor.util.NotificationHelper;
import com.ralvodor.teacher.TestServer;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import app.data.prefs.SharedPrefs;

/**
 * The set-up of the messages tests: the stand-in server on a free port, a signed-in teacher who manages one
 * kindergarten, the app's push set up as the home screen does (PushHelper), and the message store opened
 * on this test's application.
 */
public class MessagesFixture implements AutoCloseable {

	public final TestServer server;
	public final Application app;
	public final String accesstoken;
	public final String openid;
	public final String kindergartenId;
	public final String checkinId;

	public MessagesFixture(String mobile) throws Exception {
		server = TestServer.start();
		app = RuntimeEnvironment.getApplication();
		AppInitHelper.init(app);
		HttpManager.getInstance().init(app, false);
		// Singletons of the app that hold another test's application are dropped.
		reset(PublicMessageCache.class, "instance");
		reset(NotificationHelper.class, "sInstance");
		PublicMessageCache.getInstance().init(app);
		PushHelper.init(app);
		JsonObject signin = server.signedIn(mobile, "Teacher", "secret1");
		accesstoken = signin.get("accesstoken").getAsString();
		openid = signin.get("openid").getAsString();
		SharedPrefs.putBoolean("hasLogin", true);
		kindergartenId = call("teacher/kindergarten/create", "name", "Sunny Kindergarten").get("kindergartenid").getAsString();
		checkinId = call("teacher/checkin/v2/list").getAsJsonArray("kindergartens").get(0).getAsJsonObject()
				.get("checkinid").getAsString();
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Calls an endpoint of the stand-in as the signed-in teacher. */
	public JsonObject call(String path, String... keyValues) throws Exception {
		String[] all = new String[keyValues.length + 4];
		all[0] = "accesstoken";
		all[1] = accesstoken;
		all[2] = "openid";
		all[3] = openid;
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return server.call(path, all);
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

	/** Lets the looper and background tasks run for a while. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(25);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Override
	public void close() {
		server.close();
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
