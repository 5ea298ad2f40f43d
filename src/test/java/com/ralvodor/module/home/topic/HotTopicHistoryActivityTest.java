package com.ralvodor.module.home.topic;

import static com.ralvodor.stubserver.MessagesFixture.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The past hot topics are the tags of the community posts; a topic opens its page, whose posts take likes and replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotTopicHistoryActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void taggedPostMakesATopicThatOpensItsPage() throws Exception {
		JsonObject user = server.signedIn("13800000061", "Ms Li", "secret61");
		server.callAs(user, "api/teacher/post/add", "plate_id", "7", "title", "Outing", "content", "We went out #SpringWalk# today");

		HotTopicHistoryActivity activity = Robolectric.buildActivity(HotTopicHistoryActivity.class).setup().get();
		ListAdapter adapter = waitForRows(activity);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, activity.getListView());
		assertEquals("SpringWalk", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

		row.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotTopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SpringWalk", next.getStringExtra("topicName"));
	}

	@Test
	public void aTopicPageListsItsTaggedPostsAndOpensTheHistory() throws Exception {
		JsonObject user = server.signedIn("13800000063", "Ms Li", "secret61");
		server.callAs(user, "api/teacher/post/add", "plate_id", "7", "title", "", "content", "Kites #WindyDay#");
		String boats = server.callAs(user, "api/teacher/post/add", "plate_id", "7", "title", "", "content", "Boats #WindyDay#")
				.get("post_id").getAsString();
		server.callAs(user, "api/teacher/post/add", "plate_id", "7", "title", "", "content", "Soup #Lunch#");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HotTopicDetailActivity.class).putExtra("topicName", "WindyDay");
		HotTopicDetailActivity page = Robolectric.buildActivity(HotTopicDetailActivity.class, open).setup().get();
		TestServer.waitFor(() -> HomeFixture.shows(page, "Kites #WindyDay#") && HomeFixture.shows(page, "Boats #WindyDay#"));
		assertFalse(HomeFixture.shows(page, "Soup"));
		// A like on a topic post reaches the post on its board.
		page.findViewById(com.ralvodor.teacher.R.id.text_chatlist_zan).performClick();
		TestServer.waitFor(() -> server.call("api/teacher/post/old/detail", "post_id", boats).getAsJsonObject("post").get("likeCount").getAsInt() == 1);
		// the page redraws the liked post (a teacher with no class selected: the like carries no name)
		TestServer.settle(java.time.Duration.ofMillis(100), 500);
		// A reply to it, written on the reply screen, reaches the post and shows under it.
		page.findViewById(com.ralvodor.teacher.R.id.text_chatlist_reply).performClick();
		android.app.Activity quick = Robolectric.buildActivity(com.ralvodor.teacher.activity.QuickReplyActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((android.widget.EditText) quick.findViewById(com.ralvodor.teacher.R.id.edit_content)).setText("Lovely boats");
		quick.findViewById(com.ralvodor.teacher.R.id.btn_send).performClick();
		TestServer.waitFor(() -> HomeFixture.shows(page, "Lovely boats"));
		assertEquals("Lovely boats", server.call("api/teacher/post/replies", "post_id", boats).getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());

		findText(page.getWindow().getDecorView(), page.getString(com.ralvodor.teacher.R.string.hot_topic_history)).performClick();
		assertEquals(HotTopicHistoryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** A liked topic post with a reply, its page loaded again: the post reads liked (a tap takes the like back) and shows its reply. */
	@Test
	public void aTopicPageLoadedAgainShowsTheLikeAndTheReply() throws Exception {
		JsonObject user = server.signedIn("13800000064", "Ms Li", "secret61");
		String post = server.callAs(user, "api/teacher/post/add", "plate_id", "7", "title", "", "content", "Puddles #RainyDay#").get("post_id").getAsString();
		server.callAs(user, "api/like/post", "post_id", post);
		server.callAs(user, "api/teacher/reply/add", "post_id", post, "content", "Boots on");
		HotTopicDetailActivity page = open("RainyDay");
		TestServer.waitFor(() -> HomeFixture.shows(page, "Ms Li: Boots on"));
		View like = page.findViewById(com.ralvodor.teacher.R.id.text_chatlist_zan);
		assertNotNull(findText(like, page.getString(com.ralvodor.teacher.R.string.cancel)));
		Finger.tap(like);
		TestServer.waitFor(() -> server.call("api/teacher/post/old/detail", "post_id", post).getAsJsonObject("post").get("likeCount").getAsInt() == 0);
	}

	/** The same topic opened again through its page's past topics: a reply written on the second page is stored once. */
	@Test
	public void aReplyFromTheSecondPageOfATopicIsStoredOnce() throws Exception {
		JsonObject user = server.signedIn("13800000065", "Ms Li", "secret61");
		String post = server.callAs(user, "api/teacher/post/add", "plate_id", "7", "title", "", "content", "Snowman #SnowDay#").get("post_id").getAsString();
		HotTopicDetailActivity first = open("SnowDay");
		TestServer.waitFor(() -> HomeFixture.shows(first, "Snowman"));
		Finger.tap(findText(first.getWindow().getDecorView(), first.getString(com.ralvodor.teacher.R.string.hot_topic_history)));
		HotTopicHistoryActivity history = Robolectric.buildActivity(HotTopicHistoryActivity.class, shadowOf(first).getNextStartedActivity()).setup().visible().get();
		waitForRows(history);
		Finger.tap(findText(history.getListView(), "SnowDay"));
		HotTopicDetailActivity second = Robolectric.buildActivity(HotTopicDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().visible().get();
		TestServer.waitFor(() -> HomeFixture.shows(second, "Snowman"));
		Finger.tap(second.findViewById(com.ralvodor.teacher.R.id.text_chatlist_reply));
		android.app.Activity quick = Robolectric.buildActivity(com.ralvodor.teacher.activity.QuickReplyActivity.class, shadowOf(second).getNextStartedActivity()).setup().visible().get();
		((android.widget.EditText) quick.findViewById(com.ralvodor.teacher.R.id.edit_content)).setText("Carrot nose");
		Finger.tap(quick.findViewById(com.ralvodor.teacher.R.id.btn_send));
		TestServer.waitFor(() -> HomeFixture.shows(second, "Carrot nose"));
		TestServer.settle(java.time.Duration.ofMillis(100), 500);
		assertEquals(1, server.call("api/teacher/post/replies", "post_id", post).getAsJsonArray("replies").size());
	}

	private static HotTopicDetailActivity open(String topic) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HotTopicDetailActivity.class).putExtra("topicName", topic);
		return Robolectric.buildActivity(HotTopicDetailActivity.class, open).setup().visible().get();
	}

	@Test
	public void noTopicsShowsTheEmptyText() throws Exception {
		HotTopicHistoryActivity activity = Robolectric.buildActivity(HotTopicHistoryActivity.class).setup().get();
		String empty = activity.getString(com.ralvodor.teacher.R.string.hot_topic_history_empty);
		TestServer.waitFor(() -> findText(activity.getWindow().getDecorView(), empty) != null);
		assertEquals(View.VISIBLE, findText(activity.getWindow().getDecorView(), empty).getVisibility());
	}

	@Test
	public void postWithoutTextIsRefused() throws Exception {
		JsonObject user = server.signedIn("13800000062", "Ms Li", "secret61");
		JsonObject answer = server.callAs(user, "api/teacher/post/add", "plate_id", "7", "title", "", "content", "");
		assertEquals(1001, answer.get("errcode").getAsInt());
	}

	private ListAdapter waitForRows(HotTopicHistoryActivity activity) throws Exception {
		TestServer.waitFor(() -> rows(activity) != null && rows(activity).getCount() > 0);
		return rows(activity);
	}

	private static ListAdapter rows(HotTopicHistoryActivity activity) {
		ListAdapter adapter = activity.getListView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
