package com.ralvodor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Messages of a public account (e.g. the secretary) pushed to the teacher, read on its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicNewsActivityTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001009");
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fixture.app;
	}

	public static String publicPayload(int cid, String name, String text, long time) {
		return "{\"aps\":{\"alert\":\"" + text + "\",\"data\":\"0|0|" + cid + "\",\"notification\":0},\"customMsg\":{\"type\":\"public\","
				+ "\"url\":\"\",\"data\":{\"cid\":" + cid + ",\"type\":0,\"name\":\"" + name + "\",\"text\":\"" + text
				+ "\",\"createdatetime\":" + time + "}}}";
	}

	private void pushed(int cid, String text, int count) throws Exception {
		fixture.push(publicPayload(cid, "Secretary", text, 1700000000L + count)); // seconds
		TestServer.waitFor(() -> PublicMessageCache.getInstance().getPublicMessagesByCid(cid, fixture.openid).size() == count);
	}

	/** Opened as the chat tab's public-account row does: the account's id and name. */
	private PublicNewsActivity open(int cid, String name) {
		Intent intent = new Intent(app, PublicNewsActivity.class).putExtra("id", cid).putExtra("name", name);
		return Robolectric.buildActivity(PublicNewsActivity.class, intent).setup().get();
	}

	private static boolean shows(PublicNewsActivity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.list_chat);
		Shadows.shadowOf(list).populateItems();
		return MessagesFixture.findText(list, text) != null;
	}

	@Test
	public void accountMessagesAreShownAndRead() throws Exception {
		pushed(18, "Welcome to the new term", 1);
		pushed(18, "Fees are due", 2);
		assertEquals(2, PublicMessageCache.getInstance().countUnreadPublicMessagesByCid(fixture.openid, 18));
		PublicNewsActivity activity = open(18, "Secretary");
		TestServer.waitFor(() -> shows(activity, "Welcome to the new term") && shows(activity, "Fees are due"));
		assertEquals("Secretary", ((TextView) activity.findViewById(R.id.title_bar_center_text)).getText().toString());
		org.junit.Assert.assertTrue(shows(activity, com.ralvodor.util.DateUtils2.formatTime(1700000001000L)));
		TestServer.waitFor(() -> PublicMessageCache.getInstance().countUnreadPublicMessagesByCid(fixture.openid, 18) == 0);
	}

	@Test
	public void otherAccountsMessagesStayOut() throws Exception {
		pushed(18, "For the secretary page", 1);
		pushed(6500002, "For another account", 1);
		PublicNewsActivity activity = open(18, "Secretary");
		TestServer.waitFor(() -> shows(activity, "For the secretary page"));
		org.junit.Assert.assertFalse(shows(activity, "For another account"));
		assertEquals(1, PublicMessageCache.getInstance().countUnreadPublicMessagesByCid(fixture.openid, 6500002));
	}
}
