package easemob.ext.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.prefs.SharedPrefs;

/** C2: the chat IntentHelper opens; a typed text goes to the member and stays in the conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingActivityTest {

	private TestServer server;
	private String otherImid;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		otherImid = chatWith(server, "13800000131", "Ms Sun", "13800000132", "Mr Zhao");
		SharedPrefs.putBoolean("hasLogin", true);
	}

	/**
	 * The chat screens' set-up: the app's HTTP and chat managers, a teacher signed in and another member
	 * registered, the chat service logged in with no earlier conversation with them. Answers their imid.
	 */
	public static String chatWith(TestServer server, String myMobile, String myNick, String otherMobile, String otherNick) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefs.init(app);
		HttpManager.getInstance().init(app, false);
		ChatManager.getInstance().init(app);
		String otherId = server.register(otherMobile, otherNick, "pw" + otherMobile).get("memberid").getAsString();
		JsonObject me = server.signedIn(myMobile, myNick, "pw" + myMobile);
		String imid = server.call("teacher/userinfo", "accesstoken", me.get("accesstoken").getAsString(), "openid",
				me.get("openid").getAsString(), "targetid", otherId).getAsJsonObject("data").get("imid").getAsString();
		EMChatManager.getInstance().login("me" + myMobile, "pw" + myMobile, null);
		EMChatManager.getInstance().clearConversation(imid);
		return imid;
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void typedTextGoesToTheMember() throws Exception {
		Intent intent = new Intent().putExtra("userId", otherImid).putExtra("showName", "Mr Zhao");
		IntentHelper.prepareChatIntent(RuntimeEnvironment.getApplication(), intent);
		ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
		ChattingInputView input = chat.findViewById(com.ralvodor.teacher.R.id.rel_bottom);
		input.inputEdit.setText("明天春游");
		input.sendButton.performClick();
		waitFor(() -> !EMChatManager.getInstance().getConversation(otherImid).getAllMessages().isEmpty());
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(otherImid).getAllMessages();
		assertEquals(1, messages.size());
		assertEquals("明天春游", ((TextMessageBody) messages.get(0).getBody()).getMessage());
		assertEquals(otherImid, messages.get(0).getTo());
	}
}
