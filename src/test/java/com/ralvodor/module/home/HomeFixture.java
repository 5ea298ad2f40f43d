package com.ralvodor.module.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home and timeline tests' set-up: the stand-in server with a signed-in teacher who manages a
 * kindergarten and teaches one class in it; the app's HttpManager points at it and holds the session.
 */
public class HomeFixture {

	public final TestServer server;
	public final String accesstoken;
	public final String openid;
	public final String kindergartenId;
	/** the teacher's check-in in the kindergarten (as its manager) */
	public final String kindergartenCheckinId;
	public final String classId;
	/** the teacher's check-in in the class */
	public final String checkinId;

	private final List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();

	public HomeFixture() throws IOException {
		// The app keeps the class list it was last sent for the whole process: a new person starts afresh.
		com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().clearSelection();
		com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().lastResponse = null;
		// Nor does it have the screens other tests left open listening for events (a home screen among them
		// would take the class list meant for this one).
		try {
			java.lang.reflect.Field field = com.ralvodor.event.EventBus.class.getDeclaredField("subscriptions");
			field.setAccessible(true);
			List<?> subscriptions = (List<?>) field.get(null);
			synchronized (subscriptions) {
				subscriptions.clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		server = TestServer.start();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
		JsonObject signin = server.signedIn("13800000071", "Ms Chen", "secret71");
		accesstoken = signin.get("accesstoken").getAsString();
		openid = signin.get("openid").getAsString();
		kindergartenId = server.call("teacher/kindergarten/create", "accesstoken", accesstoken, "openid", openid,
				"name", "Little Stars Kindergarten").get("kindergartenid").getAsString();
		kindergartenCheckinId = server.call("teacher/checkin/v2/list", "accesstoken", accesstoken, "openid", openid)
				.getAsJsonArray("kindergartens").get(0).getAsJsonObject().get("checkinid").getAsString();
		JsonObject created = server.call("stub/class/create", "accesstoken", accesstoken, "openid", openid,
				"kindergartenid", kindergartenId, "name", "Sunflower Class");
		classId = created.get("classid").getAsString();
		checkinId = created.get("checkinid").getAsString();
	}

	/** Posts to the class as the teacher (what the publish queue sends); returns the post's id. */
	public String post(String content) throws IOException {
		return server.call("teacher/timelineadd", "accesstoken", accesstoken, "openid", openid, "checkinid", checkinId,
				"content", content, "style", "1", "type", "2").get("uniqueId").getAsString();
	}

	/** Registers a parent who joins the class; returns their session {accesstoken, openid} and check-in (checkinid). */
	public JsonObject parent(String mobile, String nick) throws IOException {
		server.register(mobile, nick, "secret" + mobile);
		JsonObject signin = server.signIn(mobile, "secret" + mobile);
		signin.add("checkinid", server.call("stub/class/join", "accesstoken", signin.get("accesstoken").getAsString(),
				"openid", signin.get("openid").getAsString(), "classid", classId).get("checkinid"));
		return signin;
	}

	/** Starts the screen with the intent its caller makes; close() ends it. */
	public <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	public void close() {
		for (org.robolectric.android.controller.ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen that finished itself is already gone
			}
		}
		server.close();
	}

	/** The texts the screen shows (visible text views). */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	public static boolean shows(Activity activity, String text) {
		for (String shown : texts(activity)) {
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof android.widget.ListView && ((android.widget.ListView) view).getAdapter() != null) {
			// Every row of the list, as the person sees it scrolling through (the rows need not be laid out).
			android.widget.ListView list = (android.widget.ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), texts);
			}
		} else if (view instanceof android.support.v7.widget.RecyclerView
				&& ((android.support.v7.widget.RecyclerView) view).getAdapter() != null) {
			// Every row, also those scrolled out of sight.
			android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
			@SuppressWarnings("unchecked")
			android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> adapter = list.getAdapter();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
				adapter.bindViewHolder(holder, i);
				collect(holder.itemView, texts);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
