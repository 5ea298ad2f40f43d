package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.util.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** H6: a post's detail screen, opened from a feed row, shows the post and takes the teacher's like to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassChatDetailActivityTest {

	private HomeFixture home;

	@Before
	public void setUp() throws Exception {
		home = new HomeFixture();
	}

	@After
	public void tearDown() {
		home.close();
	}

	/** The detail intent as a feed row's tap makes it (TimelineItemHandler.onTopicClick). */
	private Intent detailIntent(String timelineId) throws Exception {
		JsonObject feed = home.server.call("teacher/timeline/feed", "accesstoken", home.accesstoken, "openid", home.openid,
				"checkinid", home.checkinId);
		ClassChatListBean row = GsonUtil.fromJson(feed.getAsJsonArray("main").get(0).toString(), ClassChatListBean.class);
		CheckinClassBean classInfo = new CheckinClassBean();
		classInfo.checkinid = home.checkinId;
		classInfo.classid = home.classId;
		classInfo.kindergartenid = home.kindergartenId;
		classInfo.classname = "Sunflower Class";
		classInfo.timelineid = timelineId;
		return new Intent(RuntimeEnvironment.getApplication(), ClassChatDetailActivity.class)
				.putExtra("backString", "Sunflower Class").putExtra("classInfo", classInfo)
				.putExtra("ClassChatListBean", row);
	}

	private JsonObject serverDetail(String timelineId) throws Exception {
		return home.server.call("teacher/timeline/detail", "accesstoken", home.accesstoken, "openid", home.openid,
				"timelineid", timelineId).getAsJsonObject("timeline");
	}

	@Test
	public void likeFromTheDetailReachesTheServer() throws Exception {
		String id = home.post("Our kite flew high");
		final Activity activity = home.start(ClassChatDetailActivity.class, detailIntent(id));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Our kite flew high"));

		activity.findViewById(R.id.text_chatlist_detail_zan).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> serverDetail(id).getAsJsonArray("like").size() == 1);
		assertEquals("Ms Chen", serverDetail(id).getAsJsonArray("like").get(0).getAsJsonObject().get("nick").getAsString());
		// The post's like line names the teacher.
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> likeLine(activity).contains("Ms Chen"));
	}

	/** The like line in the post's header (the first row of the detail list after the pull header). */
	private static String likeLine(Activity activity) {
		android.widget.ListView list = activity.findViewById(R.id.listDetail);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.widget.TextView likes = list.getAdapter().getView(i, null, list).findViewById(R.id.chatdetail_like_items);
			if (likes != null) {
				return likes.getVisibility() == android.view.View.VISIBLE ? likes.getText().toString() : "";
			}
		}
		return "";
	}
}
