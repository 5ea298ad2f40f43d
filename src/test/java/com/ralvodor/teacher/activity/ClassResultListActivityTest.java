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

	/** The keyword link lists the posts that hold one of the monitoring keywords the manager saved. */
	@Test
	public void keywordLinkListsThePostsWithTheSavedKeywords() throws Exception {
		home.server.call("teacher/inspect/keyword/save", "accesstoken", home.accesstoken, "openid", home.openid,
				"kid", home.kindergartenId, "security", "fever", "health", "", "fare", "", "manage", "", "other", "");
		home.post("Two children had a fever today");
		home.post("Sports day medals");
		final Activity activity = openLink("ikidsapp://keyword?id=" + home.kindergartenId);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(activity, "Two children had a fever today"));
		org.junit.Assert.assertFalse(HomeFixture.shows(activity, "Sports day medals"));
	}

	/** A kindergarten the teacher is not in: the server refuses and the screen says why. */
	@Test
	public void anotherKindergartensListIsRefused() throws Exception {
		home.post("Kite day on the hill");
		final Activity activity = openLink("ikidsapp://dynamic?id=999999");
		TestServer.waitFor(STEP, () -> "你不在该幼儿园".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		org.junit.Assert.assertFalse(HomeFixture.shows(activity, "Kite day on the hill"));
	}
}
