package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** T1: the discovery feed shows the community's posts and the habits from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoveryActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void feedShowsTheCommunityPostsAndTheHabitsWhichOpen() throws Exception {
		JsonObject teacher = server.signedIn("13800000141", "Ms Tang", "pw13800000141");
		TopicsScreens.post(server, teacher, "55555555", "Finger painting");
		server.server.addHabitTemplate("Early to bed", "#87da77");
		server.server.addHabitTemplate("Reading", "#5ab4f0");

		DiscoveryActivity screen = Robolectric.buildActivity(DiscoveryActivity.class).setup().visible().get();
		TestServer.waitFor(() -> TopicsScreens.text(screen.getWindow().getDecorView(), "Finger painting") != null);
		assertNotNull(TopicsScreens.text(screen.getWindow().getDecorView(), "Finger painting"));
		// each habit's name shows in its own entry, which a tap opens
		TestServer.waitFor(() -> TopicsScreens.text(screen.getWindow().getDecorView(), "Reading") != null);
		assertTrue(TopicsScreens.text(screen.getWindow().getDecorView(), "Early to bed").isShown());
		Finger.tap(screen.findViewById(com.ralvodor.teacher.R.id.discovery_habit2));
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("weburl").contains("habit/page/"));
	}

	@Test
	public void postWithPicturesShowsItsPictureInTheHotList() throws Exception {
		JsonObject teacher = server.signedIn("13800000142", "Ms Lin", "pw13800000142");
		server.callAs(teacher, "api/teacher/post/add", "plate_id", "55555555", "title", "Leaf prints",
				"content", "Leaf prints!", "pics", "upload/file/leaf1.jpg,upload/file/leaf2.jpg");

		DiscoveryActivity screen = Robolectric.buildActivity(DiscoveryActivity.class).setup().visible().get();
		ListView[] list = new ListView[1];
		TestServer.waitFor(() -> (list[0] = TopicsScreens.filledList(screen.getWindow().getDecorView())) != null);
		int first = list[0].getHeaderViewsCount();
		list[0].setSelection(first); // the list moved to the hot list's first row, as a finger does
		TestServer.waitFor(() -> list[0].getLastVisiblePosition() >= first);
		View row = list[0].getChildAt(first - list[0].getFirstVisiblePosition());
		assertTrue(row.findViewById(com.ralvodor.wallet.R.id.iv_cover).isShown());
	}
}
