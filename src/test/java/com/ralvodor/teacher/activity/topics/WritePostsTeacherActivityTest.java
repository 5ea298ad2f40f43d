package com.ralvodor.teacher.activity.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralvodor.bean.Image;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.teacher.activity.PublishFixture;
import com.ralvodor.teacher.newteacher.writeposts.WritePostsTeacherActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "write" on a board opens the writer; the post it sends joins the board; an empty text is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WritePostsTeacherActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void writtenPostJoinsTheBoard() throws Exception {
		WritePostsTeacherActivity writer = openWriter();
		EditText title = TopicsScreens.find(writer.getWindow().getDecorView(), EditText.class, v -> true);
		EditText content = TopicsScreens.find(writer.getWindow().getDecorView(), EditText.class, v -> v != title);
		title.setText("Leaf prints");
		content.setText("Press the leaves into clay");
		sendButton(writer).performClick();
		TestServer.waitFor(writer::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
		JsonObject board = server.call("api/teacher/plate/list/revision", "plate_id", "33333333");
		assertEquals(2, board.getAsJsonArray("main").size());
		assertEquals("Leaf prints", board.getAsJsonArray("main").get(0).getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void picturesPickedForThePostShowInItsDetail() throws Exception {
		WritePostsTeacherActivity writer = openWriter();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		String add = writer.getString(R.string.write_post_add_image);
		TopicsScreens.find(writer.getWindow().getDecorView(), Button.class, v -> add.contentEquals(v.getText())).performClick();
		java.util.ArrayList<Image> picked = new java.util.ArrayList<>();
		for (String name : new String[] {"leaf.png", "clay.png"}) {
			picked.add(new Image(null, true, PublishFixture.photo(name, 0xff2e8b57).getPath(), name, false));
		}
		shadowOf(writer).receiveResult(shadowOf(writer).getNextStartedActivity(), 999, new Intent().putExtra("selectImages", picked));
		EditText title = TopicsScreens.find(writer.getWindow().getDecorView(), EditText.class, v -> true);
		TopicsScreens.find(writer.getWindow().getDecorView(), EditText.class, v -> v != title).setText("Leaf prints");
		sendButton(writer).performClick();
		TestServer.waitFor(writer::isFinishing);

		String postId = server.call("api/teacher/plate/list/revision", "plate_id", "33333333").getAsJsonArray("main")
				.get(0).getAsJsonObject().get("post_id").getAsString();
		JsonObject post = server.call("api/teacher/post/old/detail", "post_id", postId).getAsJsonObject("post");
		assertEquals(2, post.get("pics").getAsString().split(",").length);
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		WritePostsTeacherActivity writer = openWriter();
		sendButton(writer).performClick();
		TestServer.settle(500);

		assertFalse(writer.isFinishing());
		assertEquals(1, server.call("api/teacher/plate/list/revision", "plate_id", "33333333").getAsJsonArray("main").size());
	}

	/** A board with one post, opened from the channel's row; its "write" button opens the writer. */
	private WritePostsTeacherActivity openWriter() throws Exception {
		JsonObject teacher = server.signedIn("13800000121", "Ms Guo", "pw13800000121");
		TopicsScreens.post(server, teacher, "33333333", "Sand pit");
		CommunityParseBean.Plate plate = new CommunityParseBean.Plate();
		plate.plate_id = "33333333";
		plate.name = "Crafts";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), HuatiListActivity.class).putExtra("COMMUNITY_PLATE", plate);
		HuatiListActivity board = Robolectric.buildActivity(HuatiListActivity.class, open).setup().get();
		TestServer.waitFor(() -> TopicsScreens.filledList(board.getWindow().getDecorView()) != null);

		board.findViewById(R.id.tv_write_topic).performClick();
		Intent write = shadowOf(board).getNextStartedActivity();
		assertEquals(WritePostsTeacherActivity.class.getName(), write.getComponent().getClassName());
		WritePostsTeacherActivity writer = Robolectric.buildActivity(WritePostsTeacherActivity.class, write).setup().get();
		assertFalse("the writer knows its board", writer.isFinishing());
		return writer;
	}

	private static Button sendButton(Activity writer) {
		String send = writer.getString(R.string.write_post_send);
		Button button = TopicsScreens.find(writer.getWindow().getDecorView(), Button.class, v -> send.contentEquals(v.getText()));
		assertTrue(button != null);
		return button;
	}
}
