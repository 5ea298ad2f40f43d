package com.ralvodor.fragment;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.module.home.HomeFixture;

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
		HomeFixture.waitFor(() -> HomeFixture.shows(activity, "We planted sunflowers today"));
	}

	/** H4: the like button of a feed row sends the teacher's like; the row shows it. */
	@Test
	public void likeFromTheFeedRow() throws Exception {
		final String id = home.post("Paper boats race");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class);
		final Activity activity = home.start(ClassGuideFragmentAty.class, intent);
		HomeFixture.waitFor(() -> HomeFixture.shows(activity, "Paper boats race"));
		activity.findViewById(com.ralvodor.teacher.R.id.text_chatlist_zan).performClick();
		HomeFixture.waitFor(() -> home.server.call("teacher/timeline/detail", "accesstoken", home.accesstoken, "openid", home.openid,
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
		HomeFixture.waitFor(() -> HomeFixture.shows(activity, "Sunflowers grew tall") && HomeFixture.shows(activity, "Tulips had a picnic"));

		android.widget.ExpandableListView drawer = activity.findViewById(com.ralvodor.teacher.R.id.slide_class_list);
		android.widget.ExpandableListAdapter classes = drawer.getExpandableListAdapter();
		android.view.View row = null;
		for (int g = 0; g < classes.getGroupCount(); g++) {
			for (int c = 0; c < classes.getChildrenCount(g); c++) {
				android.view.View child = classes.getChildView(g, c, false, null, drawer);
				android.widget.TextView name = child.findViewById(com.ralvodor.teacher.R.id.tv_class_name);
				if ("Tulip Class".contentEquals(name.getText())) {
					row = child;
				}
			}
		}
		row.findViewById(com.ralvodor.teacher.R.id.view_item_class).performClick();
		HomeFixture.waitFor(() -> !HomeFixture.shows(activity, "Sunflowers grew tall") && HomeFixture.shows(activity, "Tulips had a picnic"));
	}
}
