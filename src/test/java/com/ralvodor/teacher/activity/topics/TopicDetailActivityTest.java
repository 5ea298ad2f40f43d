package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.TopicDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** T4: the author opening their post sees it with its replies, read from the stand-in (no web page needed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopicDetailActivityTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Whether a row of the page's list (its headers included) shows this text. */
	private static boolean shown(TopicDetailActivity screen, String text) {
		ListView list = TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class, v -> v.getAdapter() != null);
		if (list == null) {
			return false;
		}
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (TopicsScreens.text(rows.getView(i, null, list), text) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pageShowsAuthorAndReplies() throws Exception {
		JsonObject author = server.signedIn("13800000151", "Ms Bai", "pw13800000151");
		String postId = TopicsScreens.post(server, author, "66666666", "Snow day");
		server.call("api/teacher/reply/add", "accesstoken", author.get("accesstoken").getAsString(),
				"openid", author.get("openid").getAsString(), "post_id", postId, "content", "Mittens ready");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra("post_id", postId).putExtra("plate_id", "66666666");
		TopicDetailActivity screen = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().visible().get();
		TestServer.waitFor(() -> shown(screen, "Mittens ready"));
		assertTrue("the author is named", shown(screen, "Ms Bai"));
	}
}
