package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.QuickReplyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A reply to a post, quoting another reply, reaches the post on the stand-in; an empty reply is not sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuickReplyActivityTest {

	@Rule
	public final TestServer server = new TestServer();
	private String postId;
	private String quotedId;

	@Before
	public void setUp() throws Exception {
		JsonObject author = server.signedIn("13800000131", "Ms Fang", "pw13800000131");
		postId = TopicsScreens.post(server, author, "44444444", "Rainy day songs");
		quotedId = server.callAs(author, "api/teacher/reply/add", "post_id", postId, "content", "Any ideas?")
				.getAsJsonObject("reply").get("replyid").getAsString();
		server.signedIn("13800000132", "Mr Deng", "pw13800000132");
	}

	@Test
	public void replyQuotingAnotherReachesThePost() throws Exception {
		QuickReplyActivity screen = open();
		TestServer.settle(java.time.Duration.ofMillis(100), 500); // the screen has settled
		((EditText) screen.findViewById(R.id.edit_content)).setText("Rain, rain, go away");
		com.ralvodor.teacher.Finger.tap(screen.findViewById(R.id.btn_send));
		TestServer.waitFor(screen::isFinishing);

		JsonObject newest = server.call("api/teacher/post/replies", "post_id", postId).getAsJsonArray("replies")
				.get(0).getAsJsonObject();
		assertEquals("Rain, rain, go away", newest.get("content").getAsString());
		assertEquals("Mr Deng", newest.get("nick").getAsString());
		assertEquals("Any ideas?", newest.getAsJsonObject("quote").get("content").getAsString());
	}

	@Test
	public void emptyReplyIsNotSent() throws Exception {
		QuickReplyActivity screen = open();
		screen.findViewById(R.id.btn_send).performClick();
		TestServer.settle(500);

		assertFalse(screen.isFinishing());
		assertEquals(1, server.call("api/teacher/post/replies", "post_id", postId).get("total_count").getAsInt());
	}

	private QuickReplyActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickReplyActivity.class)
				.putExtra("isReplyHuati", true).putExtra("post_id", postId).putExtra("replyid", quotedId)
				.putExtra("nick", "Ms Fang");
		return Robolectric.buildActivity(QuickReplyActivity.class, intent).setup().get();
	}
}
