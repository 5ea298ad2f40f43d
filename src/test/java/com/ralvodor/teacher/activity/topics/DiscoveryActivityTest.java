package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.TopicDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The discovery feed shows the community's posts and the habits from the stand-in. */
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
	public void aHotListRowShowsThePostsPictureAndAFingerOnItsTitleOpensThePost() throws Exception {
		JsonObject teacher = server.signedIn("13800000142", "Ms Lu", "pw13800000142");
		com.ralvodor.teacher.TeacherFixture uploader = new com.ralvodor.teacher.TeacherFixture(null, null, null);
		uploader.server = server;
		uploader.openid = teacher.get("openid").getAsString();
		String pic = uploader.upload("kite.png", "image/png", java.nio.file.Files.readAllBytes(
				com.ralvodor.teacher.activity.PublishFixture.photo("kite.png", 0xff336699).toPath()));
		String postId = server.callAs(teacher, "api/teacher/post/add", "plate_id", "55555555", "title", "Kite day",
				"content", "Kite day!", "pics", pic).get("post_id").getAsString();
		DiscoveryActivity screen = Robolectric.buildActivity(DiscoveryActivity.class).setup().visible().get();
		ListView list = TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() != null);
		TestServer.waitFor(() -> TopicsScreens.rows(list).getCount() > 0);
		// the post in the header's hot topics, then in the list
		android.widget.ImageView top = screen.findViewById(com.ralvodor.teacher.R.id.lin_article_list).findViewById(com.ralvodor.wallet.R.id.iv_cover);
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// the list's first row (below the headers), as the list shows it: a picture row
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		android.widget.ImageView cover = row.findViewById(com.ralvodor.wallet.R.id.iv_cover);
		assertTrue(cover.isShown());
		// each cover is 160dp high and shows the picture at that size, not shrunk to 1 px (the colour placeholder has none)
		for (android.widget.ImageView each : new android.widget.ImageView[] {top, cover}) {
			TestServer.waitFor(() -> each.getDrawable() != null && each.getDrawable().getIntrinsicWidth() > 1);
			assertEquals(Math.round(160 * screen.getResources().getDisplayMetrics().density), each.getHeight());
		}
		Finger.tap(TopicsScreens.text(row, "Kite day"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(postId, next.getStringExtra("post_id"));
	}

	/** Five experts: the four slots show the first four, and the feed stays up. */
	@Test
	public void moreExpertsThanSlotsFillTheFourSlots() throws Exception {
		JsonObject teacher = server.signedIn("13800000143", "Ms Hu", "pw13800000143");
		TopicsScreens.post(server, teacher, "55555555", "Finger painting");
		for (int i = 1; i <= 5; i++) {
			server.register("1380000015" + i, "Dr " + i, "pw" + i);
			server.call("stub/community/addExpert", "mobile", "1380000015" + i, "title", "Expert");
		}
		DiscoveryActivity screen = Robolectric.buildActivity(DiscoveryActivity.class).setup().visible().get();
		TestServer.waitFor(() -> TopicsScreens.text(screen.getWindow().getDecorView(), "Finger painting") != null);
		assertTrue(TopicsScreens.text(screen.getWindow().getDecorView(), "Dr 4").isShown());
	}

	/** At rest the pull header takes no room and shows nothing; a pull down still reloads the feed. */
	@Test
	public void pullHeaderTakesNoRoomAtRestAndAPullReloads() throws Exception {
		JsonObject teacher = server.signedIn("13800000142", "Ms Lin", "pw13800000142");
		TopicsScreens.post(server, teacher, "55555555", "Finger painting");
		DiscoveryActivity screen = Robolectric.buildActivity(DiscoveryActivity.class).setup().visible().get();
		TestServer.waitFor(() -> TopicsScreens.text(screen.getWindow().getDecorView(), "Finger painting") != null);
		ListView list = TopicsScreens.filledList(screen.getWindow().getDecorView());
		assertEquals(0, list.getChildAt(0).getHeight());
		TopicsScreens.post(server, teacher, "55555555", "Clay animals");
		Finger.drag(list, 250);
		TestServer.waitFor(() -> TopicsScreens.text(screen.getWindow().getDecorView(), "Clay animals") != null);
	}
}
