package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** T1: the discovery feed shows the community's posts from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoveryActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void feedShowsTheCommunityPosts() throws Exception {
		JsonObject teacher = server.signedIn("13800000141", "Ms Tang", "pw13800000141");
		TopicsScreens.post(server, teacher, "55555555", "Finger painting");

		DiscoveryActivity screen = Robolectric.buildActivity(DiscoveryActivity.class).setup().visible().get();
		TestServer.waitFor(() -> TopicsScreens.text(screen.getWindow().getDecorView(), "Finger painting") != null);
		assertNotNull(TopicsScreens.text(screen.getWindow().getDecorView(), "Finger painting"));
	}
}
