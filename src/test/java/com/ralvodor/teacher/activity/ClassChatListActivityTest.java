package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** The older class feed screen (nothing starts it, so the test does) with a class's pinned and main posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassChatListActivityTest {

	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Before
	public void setUp() throws Exception {
		SharedPrefs.putBoolean("hasLogin", true);
	}

	/** The screen as its own code reads its extras: the class ("classInfo") and the list style. */
	private Activity open() {
		CheckinClassBean classInfo = new CheckinClassBean();
		classInfo.checkinid = home.checkinId;
		classInfo.classid = home.classId;
		classInfo.classname = "Sunflower Class";
		classInfo.kindergartenid = home.kindergartenId;
		classInfo.is_manager = "0";
		classInfo.roleid = "3";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChatListActivity.class)
				.putExtra("classInfo", classInfo).putExtra("style", 0);
		return home.start(ClassChatListActivity.class, intent);
	}

	@Test
	public void loadsTheClassFeedWithPinnedPosts() throws Exception {
		String pinned = home.post("Parents' meeting on Friday");
		home.post("We planted beans today");
		home.call("teacher/timelinetop", "timelineid", pinned, "top", "1");
		home.server.server.addBanner("https://example.invalid/fair", "https://example.invalid/fair.png", 640, 200);
		final Activity activity = open();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "We planted beans today"));
		assertTrue(HomeFixture.shows(activity, "Parents' meeting on Friday"));
		assertEquals("Sunflower Class", ((TextView) activity.findViewById(R.id.textClassName)).getText().toString());
		// The banner ad the staff set up is offered above the feed.
		final com.ralvodor.view.BannerView banner = (com.ralvodor.view.BannerView) activity.findViewById(R.id.bv_class_ads);
		TestServer.waitFor(STEP, () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
	}

	/** A class the signed-in person is not in: the server's refusal is shown and no post is listed. */
	@Test
	public void feedOfAClassIAmNotInIsRefused() throws Exception {
		home.post("We planted beans today");
		home.server.signedIn("13800000076", "Ms Wu", "secret76");
		final Activity activity = open();
		TestServer.waitFor(STEP, () -> "你不在该班级".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertTrue(!HomeFixture.shows(activity, "We planted beans today"));
	}

	/** A tap on my own comment offers its deletion; deleting removes it from the post and from the feed. */
	@Test
	public void deletesMyOwnComment() throws Exception {
		String id = home.post("Our kite flew high");
		home.call("teacher/timelinereply", "checkinid", home.checkinId, "timelineid", id, "quoteid", "0", "content", "Wrong class, sorry");
		final Activity activity = open();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Wrong class, sorry"));
		// The comment's text, as its row shows it; the tap lands on the text after the name.
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) activity.findViewById(R.id.listClassList);
		TextView comment = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
				.findViewById(R.id.text_chatlist2_content);
		android.text.Spanned text = (android.text.Spanned) comment.getText();
		text.getSpans(text.length() - 1, text.length(), android.text.style.ClickableSpan.class)[0].onClick(comment);
		java.util.ArrayList<android.view.View> entries = new java.util.ArrayList<>();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(entries,
				activity.getString(R.string.delete), android.view.View.FIND_VIEWS_WITH_TEXT);
		entries.get(0).performClick();
		TestServer.waitFor(STEP, () -> !HomeFixture.shows(activity, "Wrong class, sorry"));
		assertEquals(0, home.call("teacher/timeline/detail", "timelineid", id).getAsJsonObject("timeline").getAsJsonArray("reply").size());
	}
}
