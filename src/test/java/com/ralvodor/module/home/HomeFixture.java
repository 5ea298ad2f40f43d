package com.ralvodor.module.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.TeacherFixture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home and timeline tests' set-up: the stand-in server with a signed-in teacher who manages a
 * kindergarten and teaches one class in it; the app's HttpManager points at it and holds the session.
 */
public class HomeFixture extends TeacherFixture {

	public String kindergartenId;
	/** the teacher's check-in in the kindergarten (as its manager) */
	public String kindergartenCheckinId;
	public String classId;
	/** the teacher's check-in in the class */
	public String checkinId;

	public HomeFixture() {
		super("13800000071", "Ms Chen", "secret71");
	}

	@Override
	public HomeFixture start() throws Exception {
		super.start();
		kindergartenId = createKindergarten("Little Stars Kindergarten");
		kindergartenCheckinId = kindergartenCheckinId();
		JsonObject created = call("stub/class/create", "kindergartenid", kindergartenId, "name", "Sunflower Class");
		classId = created.get("classid").getAsString();
		checkinId = created.get("checkinid").getAsString();
		return this;
	}

	/**
	 * Opens the home's class drawer as a finger's swipe from the edge does, once the home has closed it after
	 * loading the class list (200 ms later); Robolectric draws no frames for the drawer's slide.
	 */
	public static void openDrawer(Activity home) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((android.support.v4.widget.DrawerLayout) home.findViewById(com.ralvodor.teacher.R.id.drawer_layout))
				.openDrawer(android.support.v4.view.GravityCompat.START, false);
	}

	/** Posts to the class as the teacher (what the publish queue sends); returns the post's id. */
	public String post(String content) throws IOException {
		return call("teacher/timelineadd", "checkinid", checkinId, "content", content, "style", "1", "type", "2")
				.get("uniqueId").getAsString();
	}

	/** Registers a parent who joins the class; returns their session {accesstoken, openid} and check-in (checkinid). */
	public JsonObject parent(String mobile, String nick) throws IOException {
		server.register(mobile, nick, "secret" + mobile);
		JsonObject signin = server.signIn(mobile, "secret" + mobile);
		signin.add("checkinid", server.callAs(signin, "stub/class/join", "classid", classId).get("checkinid"));
		return signin;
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
