package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.CommunityActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.teacher.activity.UserHomeHistoryAty;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One teacher's posts, newest first; a tap opens the post. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserHomeHistoryAtyTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void listsTheTeachersPostsAndOpensOne() throws Exception {
		JsonObject author = server.signedIn("13800000101", "Ms Lin", "pw13800000101");
		TopicsScreens.post(server, author, "12345678", "Spring outing");
		String newest = TopicsScreens.post(server, author, "12345678", "Paper boats");
		String memberId = server.call("api/teacher/post/old/detail", "post_id", newest)
				.getAsJsonObject("post").get("memberid").getAsString();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeHistoryAty.class)
				.putExtra("targetid", memberId).putExtra("username", "Ms Lin");
		UserHomeHistoryAty screen = Robolectric.buildActivity(UserHomeHistoryAty.class, intent).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(screen.getWindow().getDecorView()) != null);

		ListView list = TopicsScreens.filledList(screen.getWindow().getDecorView());
		ListAdapter rows = TopicsScreens.rows(list);
		assertEquals(2, rows.getCount());
		android.view.View first = rows.getView(0, null, list);
		assertEquals("Paper boats", ((TextView) ((android.view.ViewGroup) first).getChildAt(0)).getText().toString());

		Finger.tap(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(newest, next.getStringExtra("post_id"));
	}

	@Test
	public void myHistoryFromTheChannelListsMyPostsAndReplies() throws Exception {
		JsonObject me = server.signedIn("13800000102", "Ms Hu", "pw13800000102");
		String postId = TopicsScreens.post(server, me, "12345678", "Clay owls");
		server.callAs(me, "api/teacher/reply/add", "post_id", postId, "content", "Glaze them next");
		// more boards than the channel's screen holds: the history button stays under them
		for (int i = 10; i < 22; i++) {
			server.call("stub/community/addPlate", "plate_id", "300000" + i, "name", "Board " + i, "desc", "");
		}
		CommunityActivity channel = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(channel.getWindow().getDecorView()) != null);
		Finger.tap(channel.findViewById(R.id.btn_commit));
		UserHomeHistoryAty screen = Robolectric.buildActivity(UserHomeHistoryAty.class, shadowOf(channel).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(screen.getWindow().getDecorView()) != null);
		ListView posts = TopicsScreens.filledList(screen.getWindow().getDecorView());
		assertNotNull(TopicsScreens.text(TopicsScreens.rows(posts).getView(0, null, posts), "Clay owls"));

		screen.findViewById(R.id.text_reply).performClick();
		TestServer.waitFor(() -> TopicsScreens.find(screen.getWindow().getDecorView(), ListView.class,
				v -> v != posts && TopicsScreens.rows(v) != null && TopicsScreens.rows(v).getCount() == 1) != null);
	}
}
