package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.activity.EssenceTopicAty;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.CommunityActivity;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.IntentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The community channel lists the boards; a board opens its list of posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommunityActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void boardsOpenTheirPostLists() throws Exception {
		server.call("stub/community/addPlate", "plate_id", "11111111", "name", "Outdoor play", "desc", "Games outside");
		server.call("stub/community/addPlate", "plate_id", "22222222", "name", "Lunch time", "desc", "Food");
		JsonObject teacher = server.signedIn("13800000111", "Ms He", "pw13800000111");
		TopicsScreens.post(server, teacher, "11111111", "Kite day");

		CommunityActivity channel = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(channel.getWindow().getDecorView()) != null);
		ListView boards = TopicsScreens.filledList(channel.getWindow().getDecorView());
		ListAdapter rows = TopicsScreens.rows(boards);
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, boards);
		assertNotNull(TopicsScreens.text(first, "Outdoor play"));

		first.findViewById(R.id.rel_item).performClick();
		Intent open = shadowOf(channel).getNextStartedActivity();
		assertEquals(HuatiListActivity.class.getName(), open.getComponent().getClassName());
		CommunityParseBean.Plate plate = open.getParcelableExtra("COMMUNITY_PLATE");
		assertEquals("11111111", plate.plate_id);

		HuatiListActivity board = Robolectric.buildActivity(HuatiListActivity.class, open).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(board.getWindow().getDecorView()) != null);
		ListView posts = TopicsScreens.filledList(board.getWindow().getDecorView());
		assertEquals(1, TopicsScreens.rows(posts).getCount());
		assertNotNull(TopicsScreens.text(TopicsScreens.rows(posts).getView(0, null, posts), "Kite day"));
		assertFalse(board.findViewById(R.id.ly_loading_fail).isShown());
		assertFalse(board.findViewById(R.id.view_empty).isShown());
	}

	@Test
	public void aBoardThatCannotLoadSaysSo() throws Exception {
		server.signedIn("13800000114", "Ms Lu", "pw13800000114");
		server.server.stop();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HuatiListActivity.class).putExtra("plate_id", "11111111");
		HuatiListActivity board = Robolectric.buildActivity(HuatiListActivity.class, open).setup().get();
		TestServer.waitFor(() -> board.findViewById(R.id.ly_loading_fail).isShown());
	}

	@Test
	public void aBoardLinkListsThatBoardsPosts() throws Exception {
		JsonObject teacher = server.signedIn("13800000113", "Ms Tang", "pw13800000113");
		TopicsScreens.post(server, teacher, "11111111", "Kite day");
		TopicsScreens.post(server, teacher, "11111111", "Sand castles");
		TopicsScreens.post(server, teacher, "22222222", "Soup");
		IntentUtils.setLinkHandler(new AppLinkOptions());
		IntentUtils.openUrl(RuntimeEnvironment.getApplication(), "ikidsapp://section?id=11111111");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		HuatiListActivity board = Robolectric.buildActivity(HuatiListActivity.class, open).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(board.getWindow().getDecorView()) != null);
		assertEquals(2, TopicsScreens.rows(TopicsScreens.filledList(board.getWindow().getDecorView())).getCount());
	}

	@Test
	public void essenceListsOnlyTheMarkedPostsOfTheBoard() throws Exception {
		JsonObject teacher = server.signedIn("13800000112", "Ms Ren", "pw13800000112");
		for (int i = 0; i < 3; i++) {
			TopicsScreens.post(server, teacher, "11111111", "Plain post " + i);
		}
		String best = TopicsScreens.post(server, teacher, "11111111", "Best bubble recipe");
		server.call("stub/community/markEssence", "post_id", best);
		CommunityParseBean.Plate plate = new CommunityParseBean.Plate();
		plate.plate_id = "11111111";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HuatiListActivity.class).putExtra("COMMUNITY_PLATE", plate);
		HuatiListActivity board = Robolectric.buildActivity(HuatiListActivity.class, open).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(board.getWindow().getDecorView()) != null);

		// the board's posts take the room left, so its essence entry stays on the screen
		com.ralvodor.teacher.Finger.tap(board.findViewById(R.id.tv_essence_topic));
		Intent essence = shadowOf(board).getNextStartedActivity();
		assertEquals(EssenceTopicAty.class.getName(), essence.getComponent().getClassName());
		EssenceTopicAty screen = Robolectric.buildActivity(EssenceTopicAty.class, essence).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(screen.getWindow().getDecorView()) != null);
		ListView list = TopicsScreens.filledList(screen.getWindow().getDecorView());
		assertEquals(1, TopicsScreens.rows(list).getCount());
		assertNotNull(TopicsScreens.text(TopicsScreens.rows(list).getView(0, null, list), "Best bubble recipe"));
	}
}
