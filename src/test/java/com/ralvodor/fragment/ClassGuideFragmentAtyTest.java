package com.ralvodor.fragment;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.module.home.HomeFixture;

import com.ralvodor.teacher.TestServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** H1/H3: the home screen opens on the timeline tab, which loads the teacher's kindergarten and shows its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassGuideFragmentAtyTest {

	private HomeFixture home;

	@Before
	public void setUp() throws Exception {
		home = new HomeFixture();
		// The person allows what the home screen asks for; the device has its shared storage.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
		org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
	}

	@After
	public void tearDown() {
		home.close();
	}

	@Test
	public void homeFeedShowsThePostsOfTheClass() throws Exception {
		home.post("We planted sunflowers today");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
		final Activity activity = home.start(ClassGuideFragmentAty.class, intent);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "We planted sunflowers today"));
	}

	/** H4: the like button of a feed row sends the teacher's like; the row shows it. */
	@Test
	public void likeFromTheFeedRow() throws Exception {
		final String id = home.post("Paper boats race");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
		final Activity activity = home.start(ClassGuideFragmentAty.class, intent);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Paper boats race"));
		activity.findViewById(com.ralvodor.teacher.R.id.text_chatlist_zan).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> home.server.call("teacher/timeline/detail", "accesstoken", home.accesstoken, "openid", home.openid,
				"timelineid", id).getAsJsonObject("timeline").getAsJsonArray("like").size() == 1);
	}

	/** H2: a class picked in the class drawer replaces the kindergarten's feed with that class's. */
	@Test
	public void pickingAClassShowsItsFeed() throws Exception {
		home.post("Sunflowers grew tall");
		com.google.gson.JsonObject other = home.server.call("stub/class/create", "accesstoken", home.accesstoken, "openid", home.openid,
				"kindergartenid", home.kindergartenId, "name", "Tulip Class");
		home.server.call("teacher/timelineadd", "accesstoken", home.accesstoken, "openid", home.openid,
				"checkinid", other.get("checkinid").getAsString(), "content", "Tulips had a picnic");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
		final Activity activity = home.start(ClassGuideFragmentAty.class, intent);
		// The manager first sees the whole kindergarten.
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Sunflowers grew tall") && HomeFixture.shows(activity, "Tulips had a picnic"));

		final android.widget.ExpandableListView drawer = activity.findViewById(com.ralvodor.teacher.R.id.slide_class_list);
		final android.view.View[] row = new android.view.View[1];
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> (row[0] = classRow(drawer, "Tulip Class")) != null);
		row[0].findViewById(com.ralvodor.teacher.R.id.view_item_class).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> !HomeFixture.shows(activity, "Sunflowers grew tall") && HomeFixture.shows(activity, "Tulips had a picnic"));
	}

	/** #5: a post published elsewhere (the daily card posts RefreshClassChatEvent after publishing) joins the open feed when the event arrives. */
	@Test
	public void refreshEventReloadsTheFeed() throws Exception {
		home.post("Morning circle");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
		final Activity activity = home.start(ClassGuideFragmentAty.class, intent);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Morning circle"));
		home.post("Afternoon nap");
		org.junit.Assert.assertFalse(HomeFixture.shows(activity, "Afternoon nap"));
		com.ralvodor.event.EventBus.post(new com.ralvodor.event.RefreshClassChatEvent());
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Afternoon nap"));
	}

	/** H1: the session start (teacher/restart) has the home screen look for a new version; a published one is offered. */
	@Test
	public void aPublishedReleaseIsOfferedOnTheHomeScreen() throws Exception {
		home.server.server.publishRelease(Integer.MAX_VALUE, "99.0.0", home.server.server.url() + "teacher.apk");
		// signed in, as after the app's sign-in
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
		home.start(ClassGuideFragmentAty.class, intent);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(com.ralvodor.teacher.R.id.check_result_sure) != null);
		android.widget.TextView update = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(com.ralvodor.teacher.R.id.check_result_sure);
		org.junit.Assert.assertEquals(RuntimeEnvironment.getApplication().getString(com.ralvodor.teacher.R.string.update_now), update.getText().toString());
	}

	/** The drawer's row of the class with this name, once the drawer lists it. */
	private static android.view.View classRow(android.widget.ExpandableListView drawer, String name) {
		android.widget.ExpandableListAdapter classes = drawer.getExpandableListAdapter();
		for (int g = 0; classes != null && g < classes.getGroupCount(); g++) {
			for (int c = 0; c < classes.getChildrenCount(g); c++) {
				android.view.View child = classes.getChildView(g, c, false, null, drawer);
				android.widget.TextView text = child.findViewById(com.ralvodor.teacher.R.id.tv_class_name);
				if (name.contentEquals(text.getText())) {
					return child;
				}
			}
		}
		return null;
	}
}
