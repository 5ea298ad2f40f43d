package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.data.prefs.SharedPrefs;
import easemob.ext.activity.ChattingActivity;
import easemob.ext.activity.ChattingActivityTest;

/** The contact list shows the members the server lists as the user's friends; a picked one opens their chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatHomeContactAtyTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000141", "Ms Sun", "secret41");
	private String otherId;

	@Before
	public void setUp() throws Exception {
		otherId = me.server.register("13800000142", "Mr Zhao", "secret42").get("memberid").getAsString();
		SharedPrefs.putBoolean("hasLogin", true);
		me.call("teacher/useradd", "targetid", otherId, "type", "1");
	}

	private static boolean lists(ListAdapter adapter, String nick) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ChatUser && nick.equals(((ChatUser) adapter.getItem(i)).getNick())) {
				return true;
			}
		}
		return false;
	}

	/** A friend the server lists, picked for a web page's forwarded text (as forwardToChatHome opens this), gets it and the text typed after, and is still listed once her chat opened. */
	@Test
	public void aPickedFriendGetsTheForwardedAndTypedTexts() throws Exception {
		ChatManager.getInstance().init(RuntimeEnvironment.getApplication());
		String myImid = me.signin.get("imid").getAsString();
		EMChatManager.getInstance().login(myImid, "", null);
		ChatHomeContactAty activity = me.start(ChatHomeContactAty.class, new Intent(RuntimeEnvironment.getApplication(), ChatHomeContactAty.class)
				.putExtra("showGLT", true).putExtra(AppConstants.CONTENT_KEY, "家长会通知").putExtra("H5_MANAGER_FORWARD_CONTENT", true));
		ListView list = activity.findViewById(R.id.listChatHomeContact);
		waitFor(() -> lists(list.getAdapter(), "Mr Zhao"));
		tap(list, "Mr Zhao");
		ChattingActivity chat = me.start(ChattingActivity.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
		ChattingInputView input = chat.findViewById(R.id.rel_bottom);
		input.inputEdit.setText("明天春游");
		input.sendButton.performClick();
		waitFor(java.time.Duration.ofMillis(20), () -> MessagesFixture.findText(chat.getListView(), "me: 明天春游 (sent)") != null);
		String friendImid = me.call("teacher/userinfo", "targetid", otherId).getAsJsonObject("data").get("imid").getAsString();
		assertEquals(Arrays.asList("家长会通知", "明天春游"), ChattingActivityTest.textsOf(friendImid, myImid));
		// The chat stores who she is from the server's answer; she stays among the contacts.
		waitFor(() -> ChatUserStore.getStore(chat).getByUserId(otherId).imid != null);
		ChatHomeContactAty again = me.start(ChatHomeContactAty.class, new Intent(RuntimeEnvironment.getApplication(), ChatHomeContactAty.class));
		waitFor(() -> lists(((ListView) again.findViewById(R.id.listChatHomeContact)).getAdapter(), "Mr Zhao"));
	}

	/** "parents" goes through the teacher's only kindergarten (skipped) to its classes; a class opens its member list, titled with its name,
	 * and a parent picked there gets the web page shared to others (as WebviewAct opens this list). */
	@Test
	public void parentsAreBrowsedByClass() throws Exception {
		String kid = me.createKindergarten("Little Stars Kindergarten");
		me.call("stub/class/create", "kindergartenid", kid, "name", "Sunflower Class");
		com.google.gson.JsonObject tulipClass = me.call("stub/class/create", "kindergartenid", kid, "name", "Tulip Class");
		String tulip = tulipClass.get("checkinid").getAsString();
		me.call("stub/class/addParent", "classid", tulipClass.get("classid").getAsString(), "mobile", "13900000143", "nick", "Mia's mother");
		java.util.HashMap<String, Object> page = new java.util.HashMap<>();
		page.put("contentString", "Open day http://example.test/open");
		// The app keeps the kindergarten list it was last sent for the whole process: a new person starts afresh.
		com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().kindergartenBean = null;
		org.robolectric.android.controller.ActivityController<ChatHomeContactAty> contacts = Robolectric.buildActivity(ChatHomeContactAty.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatHomeContactAty.class).putExtra(AppConstants.MAP_PARAMS_KEY, page)).setup();
		tap(contacts.get().findViewById(R.id.listChatHomeContact), contacts.get().getString(R.string.select_parent));
		Intent next = org.robolectric.Shadows.shadowOf(contacts.get()).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<ChatHomeSelectKindergartenActivity> kindergartens =
				Robolectric.buildActivity(ChatHomeSelectKindergartenActivity.class, next).setup();
		waitFor(() -> kindergartens.get().isFinishing());
		next = org.robolectric.Shadows.shadowOf(kindergartens.get()).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<ChatHomeSelectClassActivity> classes =
				Robolectric.buildActivity(ChatHomeSelectClassActivity.class, next).setup();
		tap(classes.get().findViewById(R.id.list_view), "Tulip Class");
		next = org.robolectric.Shadows.shadowOf(classes.get()).getNextStartedActivity();
		org.junit.Assert.assertEquals(com.ralvodor.activity.AddFromClassListAty.class.getName(), next.getComponent().getClassName());
		org.junit.Assert.assertEquals(tulip, next.getStringExtra("checkinid"));
		org.junit.Assert.assertEquals(kid, next.getStringExtra("kindergartenid"));
		// The class parents picker is titled with the class's name.
		android.app.Activity picker = me.start(com.ralvodor.activity.AddFromClassListAty.class, next);
		assertEquals("Tulip Class", ((android.widget.TextView) picker.findViewById(R.id.title_bar_center_text)).getText().toString());
		ListView members = picker.findViewById(R.id.list_class_contact);
		android.view.View mia = null;
		for (int i = 0; mia == null; i++) {
			final int row = i;
			waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() > row);
			android.view.View view = members.getAdapter().getView(i, null, members);
			if (view.findViewById(R.id.text_name) != null && "Mia's mother".contentEquals(((android.widget.TextView) view.findViewById(R.id.text_name)).getText())) {
				mia = view.findViewById(R.id.rel_list_item);
			}
		}
		mia.performClick();
		assertEquals(page, org.robolectric.Shadows.shadowOf(picker).getNextStartedActivity().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
		classes.pause().stop().destroy();
		kindergartens.pause().stop().destroy();
		contacts.pause().stop().destroy();
	}

	/** Taps the list row that shows this text. */
	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (row instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) row).getText())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
