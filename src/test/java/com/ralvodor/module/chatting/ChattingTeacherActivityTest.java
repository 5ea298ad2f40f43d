package com.ralvodor.module.chatting;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.teacher.TestServer;

import easemob.ext.activity.ChattingActivityTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.prefs.SharedPrefs;

/** The teacher's chat screen (started directly: nothing in the app opens it) on the built chat base. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingTeacherActivityTest {

	@Rule
	public final TestServer server = new TestServer();
	private String otherImid;
	private ActivityController<ChattingTeacherActivity> controller;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		otherImid = ChattingActivityTest.chatWith(server, "13800000631", "Ms Qian", "13800000632", "Mr Feng");
		SharedPrefs.putBoolean("hasLogin", true);
		Intent intent = new Intent(app, ChattingTeacherActivity.class).putExtra("userId", otherImid).putExtra("showName", "Mr Feng");
		controller = Robolectric.buildActivity(ChattingTeacherActivity.class, intent).setup();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private String title() {
		return ((TextView) controller.get().findViewById(com.ralvodor.wallet.R.id.title_bar_center_text)).getText().toString();
	}

	@Test
	public void typedTextGoesToTheContactWhileTheChatIsMarkedOpen() throws Exception {
		ChattingTeacherActivity chat = controller.get();
		assertEquals("Mr Feng", title());
		assertEquals(otherImid, ChatManager.getInstance().getChattingImid());
		ChattingInputView input = chat.findViewById(com.ralvodor.teacher.R.id.rel_bottom);
		input.inputEdit.setText("下午三点接孩子");
		input.sendButton.performClick();
		waitFor(() -> !EMChatManager.getInstance().getConversation(otherImid).getAllMessages().isEmpty());
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(otherImid).getAllMessages();
		assertEquals(1, messages.size());
		assertEquals("下午三点接孩子", ((TextMessageBody) messages.get(0).getBody()).getMessage());
		assertEquals(otherImid, messages.get(0).getTo());
		controller.pause();
		assertEquals("", ChatManager.getInstance().getChattingImid());
		controller.resume();
	}

	@Test
	public void aRenamedContactIsTitledByNoteBeforeNick() {
		MemberInfoParseBean info = new MemberInfoParseBean();
		info.data = new MemberInfoParseBean.Data();
		info.data.imid = otherImid;
		info.data.name = "Mr Feng";
		info.data.nick = "Feng";
		info.data.note = "Xiaoming's dad";
		EventBus.post(new ChatContactEvent(info));
		assertEquals("Xiaoming's dad", title());
		info.data.imid = "someone-else";
		info.data.note = "";
		EventBus.post(new ChatContactEvent(info));
		assertEquals("Xiaoming's dad", title());
	}
}
