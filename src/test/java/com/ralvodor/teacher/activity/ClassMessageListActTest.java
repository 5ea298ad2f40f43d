package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.bean.CheckinClassBean;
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

/** The class system messages pushed to the teacher, from the home drawer or the unread tip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassMessageListActTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001003");
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fixture.app;
	}

	private void pushed(int dataType, String timelineId, String content, int count) throws Exception {
		fixture.push(MessagesFixture.messagePayload("class", dataType, timelineId, "Ms Sun", content, 1700000000 + count));
		TestServer.waitFor(() -> PublicMessageCache.getInstance().getClassMessagesPage(fixture.openid, 1).size() == count);
	}

	private ClassMessageListAct open(boolean unreadOnly) {
		Intent intent = new Intent(app, ClassMessageListAct.class).putExtra("SHOW_UNREAD_CLASS_MESSAGE", unreadOnly);
		return Robolectric.buildActivity(ClassMessageListAct.class, intent).setup().get();
	}

	private static View find(ClassMessageListAct activity, String text, int id) {
		ListView list = (ListView) activity.findViewById(R.id.iv_message_list);
		if (list.getAdapter() == null) {
			return null;
		}
		Shadows.shadowOf(list).populateItems();
		View shown = MessagesFixture.findText(list, text);
		while (shown != null && shown.getId() != id) {
			shown = shown.getParent() instanceof View ? (View) shown.getParent() : null;
		}
		return shown;
	}

	@Test
	public void classMessageOpensThePost() throws Exception {
		pushed(1, "701", "Replied to your photo", 1);
		ClassMessageListAct activity = open(false);
		TestServer.waitFor(() -> find(activity, "Replied to your photo", R.id.bg_layout) != null);
		find(activity, "Replied to your photo", R.id.bg_layout).performClick();
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassChatDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("701", ((CheckinClassBean) started.getParcelableExtra("classInfo")).timelineid);
	}

	@Test
	public void otherMessageTypesOpenNothing() throws Exception {
		pushed(11, "702", "Joined the class", 1);
		ClassMessageListAct activity = open(false);
		TestServer.waitFor(() -> find(activity, "Joined the class", R.id.bg_layout) != null);
		find(activity, "Joined the class", R.id.bg_layout).performClick();
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unreadTipShowsOnlyUnreadMessages() throws Exception {
		pushed(1, "703", "First reply", 1);
		ClassMessageListAct first = open(true);
		TestServer.waitFor(() -> find(first, "First reply", R.id.bg_layout) != null);
		// Opening the list marked it read: the tip's list is empty now, the drawer's still has it.
		TestServer.waitFor(() -> PublicMessageCache.getInstance().getUnreadClassMessages(fixture.openid).isEmpty());
		ClassMessageListAct again = open(true);
		TestServer.waitFor(() -> again.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);
		ClassMessageListAct all = open(false);
		TestServer.waitFor(() -> find(all, "First reply", R.id.bg_layout) != null);
	}

	@Test
	public void deletedMessageLeavesListAndStore() throws Exception {
		pushed(1, "704", "Old news", 1);
		pushed(1, "705", "New news", 2);
		ClassMessageListAct activity = open(false);
		TestServer.waitFor(() -> find(activity, "Old news", R.id.bg_layout) != null);
		View row = find(activity, "Old news", R.id.bg_layout);
		((View) row.getParent()).findViewById(R.id.lin_delete).performClick();
		TestServer.waitFor(() -> find(activity, "Old news", R.id.bg_layout) == null);
		assertNotNull(find(activity, "New news", R.id.bg_layout));
		assertEquals(1, PublicMessageCache.getInstance().getClassMessagesPage(fixture.openid, 1).size());
		assertTrue(activity.findViewById(R.id.rel_empty).getVisibility() != View.VISIBLE);
	}
}
