package com.ralvodor.fragment;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.activity.PublicNewsActivityTest;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.chat.message.MessageSender;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** Shown by its host (reload), the chat tab lists the fixed rows first, then the public accounts and conversations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatHomeFragmentTest {

	private static int indexOf(ListAdapter adapter, String imid) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ChatUser && imid.equals(((ChatUser) item).getHuanxinId())) {
				return i;
			}
		}
		return -1;
	}

	/** The chat tab on a screen of its own, asked to load its list. */
	private static ChatHomeFragment hostedTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChatHomeFragment fragment = new ChatHomeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.reload();
		return fragment;
	}

	/** The chat tab of a teacher signed in to chat as me, who wrote to someone; its list, once it shows that conversation. */
	private static ListView chatTab(String me, String to) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefs.init(app);
		ChatManager.getInstance().init(app);
		EMChatManager.getInstance().login(me, "secret", null);
		MessageSender.sendText(to, "明天春游");
		ListView list = hostedTab().getView().findViewById(R.id.listChathome);
		waitFor(() -> indexOf(list.getAdapter(), to) >= 0);
		return list;
	}

	@Test
	public void listsTheConversationAfterTheFixedRows() throws Exception {
		ListView list = chatTab("t61", "t62");
		int at = indexOf(list.getAdapter(), "t62");
		assertTrue(at >= 2);
	}

	@Test
	public void theSecretaryRowOpensItsMessages() throws Exception {
		try (MessagesFixture fixture = new MessagesFixture("13800001010").start()) {
			fixture.push(PublicNewsActivityTest.publicPayload(6500000, "Secretary", "Welcome", System.currentTimeMillis() / 1000));
			waitFor(() -> PublicMessageCache.getInstance().getPublicMessagesByCid(6500000, fixture.openid).size() == 1);
			ChatHomeFragment fragment = hostedTab();
			ListView list = fragment.getView().findViewById(R.id.listChathome);
			waitFor(() -> {
				shadowOf(list).populateItems();
				return MessagesFixture.findText(list, "Secretary") != null;
			});
			((View) MessagesFixture.findText(list, "Secretary").getParent()).performClick();
			Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
			assertEquals(PublicNewsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(6500000, next.getIntExtra("id", 0));
		}
	}

	/** A long-pressed conversation, deleted from its menu, leaves the list. */
	@Test
	public void aLongPressedConversationIsDeleted() throws Exception {
		ListView list = chatTab("t63", "t64");
		list.getAdapter().getView(indexOf(list.getAdapter(), "t64"), null, list).performLongClick();
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> indexOf(list.getAdapter(), "t64") < 0);
	}
}
