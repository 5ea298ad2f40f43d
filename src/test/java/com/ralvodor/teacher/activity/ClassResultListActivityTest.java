package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.IntentUtils;

import com.ralvodor.teacher.TestServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** H9: the filtered lists of a kindergarten's posts, opened the way the link router and the push handler open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassResultListActivityTest {

	/** Each wait moves the main looper on by this much (the screens post delayed work). */
	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	private HomeFixture home;
	private Application app;

	@Before
	public void setUp() throws Exception {
		home = new HomeFixture();
		app = RuntimeEnvironment.getApplication();
		// as MyApplication.onCreate does
		IntentUtils.setLinkHandler(new AppLinkOptions());
	}

	@After
	public void tearDown() {
		home.close();
	}

	/** The screen a link opens, started with the intent the router made. */
	private Activity openLink(String link) {
		IntentUtils.openUrl(app, link);
		Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ClassResultListActivity.class.getName(), intent.getComponent().getClassName());
		return home.start(ClassResultListActivity.class, intent);
	}

	private void postStyled(String content, String style) throws Exception {
		home.server.call("teacher/timelineadd", "accesstoken", home.accesstoken, "openid", home.openid, "checkinid", home.checkinId,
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
		try (com.ralvodor.stubserver.Part10Fixture push = new com.ralvodor.stubserver.Part10Fixture("13800001071")) {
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
}
