package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pinned-posts list of a class (the "all pinned" row of the feed) lists them; unpinning one drops it there and on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassChatAllTopListAtyTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	private void pin(String timelineId) throws Exception {
		assertEquals(0, home.call("teacher/timelinetop",
				"checkinid", home.checkinId, "timelineid", timelineId, "top", "1").get("errcode").getAsInt());
	}

	private int pinnedOnServer() throws Exception {
		return home.call("teacher/timeline/getMoreTopTimelines", "checkinid", home.checkinId).getAsJsonArray("top").size();
	}

	@Test
	public void unpinningAPostDropsItFromTheList() throws Exception {
		pin(home.post("Sports day on Friday"));
		pin(home.post("Library books due"));
		home.post("Not pinned at all");
		// As the feed's last pinned row opens it (TimelineItemHandler.onTopicClick).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChatAllTopListAty.class)
				.putExtra("checkinid", home.checkinId).putExtra("backString", "Sunflower Class");
		final Activity activity = home.start(ClassChatAllTopListAty.class, intent);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Sports day on Friday") && HomeFixture.shows(activity, "Library books due"));
		assertFalse(HomeFixture.shows(activity, "Not pinned at all"));

		// The last pinned comes first; its unpin button.
		ListView list = activity.findViewById(R.id.list_alltop);
		View row = null;
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			if (view.findViewById(R.id.btn_settop) != null) {
				row = view;
			}
		}
		row.findViewById(R.id.btn_settop).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> !HomeFixture.shows(activity, "Library books due"));
		assertEquals(1, pinnedOnServer());
		assertFalse(HomeFixture.shows(activity, "Library books due") || !HomeFixture.shows(activity, "Sports day on Friday"));
	}

	/** Loading more after a full first page (20) adds the next page below the rows already shown. */
	@Test
	public void loadMoreKeepsTheFirstPage() throws Exception {
		for (int i = 1; i <= 21; i++) {
			pin(home.post("Pinned " + i + "."));
		}
		final Activity activity = home.start(ClassChatAllTopListAty.class, new Intent(RuntimeEnvironment.getApplication(),
				ClassChatAllTopListAty.class).putExtra("checkinid", home.checkinId));
		final ListView list = activity.findViewById(R.id.list_alltop);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Pinned 21."));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Pinned 1."));
		assertTrue(HomeFixture.shows(activity, "Pinned 21.") && HomeFixture.shows(activity, "Pinned 2."));
	}
}
