package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.IntentUtils;
import app.data.prefs.SharedPrefs;

import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The filtered lists of a kindergarten's posts, opened the way the link router and the push handler open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassResultListActivityTest {

	/** Each wait moves the main looper on by this much (the screens post delayed work). */
	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	@Rule
	public final HomeFixture home = new HomeFixture();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// as MyApplication.onCreate does
		IntentUtils.setLinkHandler(new AppLinkOptions());
	}

	/** The screen a link opens, started with the intent the router made. */
	private Activity openLink(String link) {
		IntentUtils.openUrl(app, link);
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ClassResultListActivity.class.getName(), intent.getComponent().getClassName());
		return home.start(ClassResultListActivity.class, intent);
	}

	private void postStyled(String content, String style) throws Exception {
		home.call("teacher/timelineadd", "checkinid", home.checkinId,
				"content", content, "style", style, "type", "2");
	}

	@Test
	public void dynamicLinkListsTheKindergartensPosts() throws Exception {
		home.post("Kite day on the hill");
		final Activity activity = openLink("ikidsapp://dynamic?id=" + home.kindergartenId);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Kite day on the hill"));
	}

	/** The menu link lists only the meal plans (style 4); the other menu lists everything but them. */
	@Test
	public void menuLinksSplitMealPlansFromTheRest() throws Exception {
		postStyled("Monday: noodles and apples", "4");
		home.post("Sand castles");
		final Activity menu = openLink("ikidsapp://menu?id=" + home.kindergartenId);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(menu, "Monday: noodles and apples"));
		org.junit.Assert.assertFalse(HomeFixture.shows(menu, "Sand castles"));
		final Activity others = openLink("ikidsapp://dynomenu?id=" + home.kindergartenId);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(others, "Sand castles"));
		org.junit.Assert.assertFalse(HomeFixture.shows(others, "Monday: noodles and apples"));
	}

	/** A kindergarten the teacher is not in: the server refuses and the screen says why. */
	@Test
	public void anotherKindergartensListIsRefused() throws Exception {
		home.post("Kite day on the hill");
		final Activity activity = openLink("ikidsapp://dynamic?id=999999");
		TestServer.waitFor(STEP, () -> "你不在该幼儿园".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		org.junit.Assert.assertFalse(HomeFixture.shows(activity, "Kite day on the hill"));
	}

	/** A keyword alert pushed to the manager: its notification opens the keyword list of the kindergarten. */
	@Test
	public void keywordPushOpensTheKeywordList() throws Exception {
		try (com.ralvodor.stubserver.MessagesFixture push = new com.ralvodor.stubserver.MessagesFixture("13800001071").start()) {
			push.call("teacher/inspect/keyword/save", "kid", push.kindergartenId, "security", "fever", "health", "", "fare", "",
					"manage", "", "other", "");
			push.call("teacher/timelineadd", "checkinid", push.checkinId, "content", "A fever in the nursery", "style", "1");
			push.call("teacher/timelineadd", "checkinid", push.checkinId, "content", "Sports day medals", "style", "1");
			push.push("{\"aps\":{\"alert\":\"Keyword alert\",\"data\":\"26|" + push.checkinId + "|" + push.kindergartenId
					+ "\",\"notification\":1},\"customMsg\":{\"type\":\"class\",\"url\":\"\",\"data\":{\"type\":26}}}");
			final android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(
					android.content.Context.NOTIFICATION_SERVICE);
			TestServer.waitFor(STEP, () -> !Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
			Intent intent = Shadows.shadowOf(Shadows.shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
			assertEquals(ClassResultListActivity.class.getName(), intent.getComponent().getClassName());
			final Activity activity = home.start(ClassResultListActivity.class, intent);
			TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "A fever in the nursery"));
			org.junit.Assert.assertFalse(HomeFixture.shows(activity, "Sports day medals"));
		}
	}

	/** The class as the class page hands it to its settings (the teacher's check-in in it). */
	private com.ralvodor.bean.CheckinClassBean classInfo() {
		com.ralvodor.bean.CheckinClassBean classInfo = new com.ralvodor.bean.CheckinClassBean();
		classInfo.checkinid = home.checkinId;
		classInfo.classid = home.classId;
		classInfo.kindergartenid = home.kindergartenId;
		classInfo.classname = "Sunflower Class";
		classInfo.roleid = "3";
		return classInfo;
	}

	/** Class settings, the notices row: only this class's notices (style 2), not its homework nor another class's notices. */
	@Test
	public void classSettingsNoticesRowListsTheClassNotices() throws Exception {
		postStyled("Parents' meeting on Friday", "2");
		postStyled("Draw your family", "3");
		String other = home.call("stub/class/create", "kindergartenid", home.kindergartenId, "name", "Rose Class").get("checkinid").getAsString();
		home.call("teacher/timelineadd", "checkinid", other,
				"content", "Rose Class trip", "style", "2", "type", "2");
		MoreActivity more = home.start(MoreActivity.class, new Intent(app, MoreActivity.class)
				.putExtra("classInfo", classInfo()).putExtra("showDaka", false));
		Finger.tap(more.findViewById(com.ralvodor.teacher.R.id.rel_tongzhi));
		final Activity notices = home.start(ClassResultListActivity.class, Shadows.shadowOf(more).getNextStartedActivity());
		TestServer.waitFor(STEP, () -> HomeFixture.shows(notices, "Parents' meeting on Friday"));
		org.junit.Assert.assertFalse(HomeFixture.shows(notices, "Draw your family"));
		org.junit.Assert.assertFalse(HomeFixture.shows(notices, "Rose Class trip"));
	}

	/** Style 0 (nothing starts it; started directly): the class's whole timeline, every style. */
	@Test
	public void styleZeroListsTheWholeClassTimeline() throws Exception {
		postStyled("Parents' meeting on Friday", "2");
		home.post("Sand castles");
		final Activity all = home.start(ClassResultListActivity.class, new Intent(app, ClassResultListActivity.class)
				.putExtra("classInfo", classInfo()).putExtra("style", 0));
		TestServer.waitFor(STEP, () -> HomeFixture.shows(all, "Sand castles") && HomeFixture.shows(all, "Parents' meeting on Friday"));
	}

	/** A full first page (10) leaves loading on; the next page goes on after its last post, with no repeats. */
	@Test
	public void loadMoreGoesOnAfterTheLastPost() throws Exception {
		for (int i = 1; i <= 12; i++) {
			home.post("Post " + i);
		}
		ClassResultListActivity all = home.start(ClassResultListActivity.class, new Intent(app, ClassResultListActivity.class)
				.putExtra("classInfo", classInfo()).putExtra("style", 0));
		final android.widget.ExpandableListView list = all.findViewById(com.ralvodor.teacher.R.id.listClassList);
		TestServer.waitFor(STEP, () -> list.getExpandableListAdapter().getGroupCount() == 10);
		android.widget.ListAdapter rows = list.getAdapter();
		rows.getView(rows.getCount() - 1, null, list).performClick();
		TestServer.waitFor(STEP, () -> list.getExpandableListAdapter().getGroupCount() == 12);
		java.util.Set<String> ids = new java.util.HashSet<>();
		for (int i = 0; i < 12; i++) {
			ids.add(((com.ralvodor.bean.ClassChatListBean) list.getExpandableListAdapter().getGroup(i)).listid);
		}
		assertEquals(12, ids.size());
	}

	/** The row's manager button, as the list draws the row (the rows of this screen are not laid out under the test). */
	private static android.view.View rowButton(Activity activity) {
		android.widget.ListView list = activity.findViewById(com.ralvodor.teacher.R.id.listClassList);
		for (int i = 0;; i++) {
			android.view.View button = list.getAdapter().getView(i, null, list).findViewById(com.ralvodor.teacher.R.id.text_chatlist_manager);
			if (button != null) {
				return button;
			}
		}
	}

	/** The website flag the kindergarten's meal-plan list shows for its (only) row. */
	private int syncFlag() throws Exception {
		return home.call("teacher/timeline/kindergarten/styles",
				"kindergartenid", home.kindergartenId, "style", "4").getAsJsonArray("main").get(0).getAsJsonObject().get("sync").getAsInt();
	}

	/** The menu list's row button puts the meal plan on the kindergarten's website, and a second tap takes it off. */
	@Test
	public void menuRowAddsTheMealPlanToTheWebsiteAndTakesItOff() throws Exception {
		postStyled("Monday: noodles and apples", "4");
		final Activity menu = openLink("ikidsapp://menu?id=" + home.kindergartenId);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(menu, "Timeline Web Add"));
		rowButton(menu).performClick();
		TestServer.waitFor(STEP, () -> "Web Add Success".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(1, syncFlag());
		TestServer.waitFor(STEP, () -> HomeFixture.shows(menu, "Timeline Web Del"));
		rowButton(menu).performClick();
		TestServer.waitFor(STEP, () -> "Web Del Success".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(0, syncFlag());
	}

	/** Someone who does not manage the kindergarten is not offered the website: the row's button sends nothing. */
	@Test
	public void aParentsMenuRowDoesNotSyncToTheWebsite() throws Exception {
		postStyled("Monday: noodles and apples", "4");
		com.google.gson.JsonObject parent = home.parent("13900000091", "Mrs Zhao");
		SharedPrefs.putString(com.ralvodor.http.HttpManager.ACCESS_TOKEN_KEY, parent.get("accesstoken").getAsString());
		SharedPrefs.putString(com.ralvodor.http.HttpManager.OPENID_KEY, parent.get("openid").getAsString());
		final Activity menu = openLink("ikidsapp://menu?id=" + home.kindergartenId);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(menu, "Monday: noodles and apples"));
		rowButton(menu).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		org.junit.Assert.assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, syncFlag());
	}
}
