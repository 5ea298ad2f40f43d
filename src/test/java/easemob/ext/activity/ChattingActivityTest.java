package easemob.ext.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static com.ralvodor.stubserver.MessagesFixture.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.ralvodor.activity.ChattingForwardAty;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.PublishFixture;
import com.ralvodor.util.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.prefs.SharedPrefs;

/** The chat IntentHelper opens; typed texts reach the member's conversation; a long-pressed message is forwarded; a camera photo is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingActivityTest {

	@Rule
	public final TestServer server = new TestServer();
	private String otherImid;

	@Before
	public void setUp() throws Exception {
		otherImid = chatWith(server, "13800000131", "Ms Sun", "13800000132", "Mr Zhao");
		SharedPrefs.putBoolean("hasLogin", true);
	}

	/**
	 * The chat screens' set-up: the app's HTTP and chat managers, a teacher signed in and another member
	 * registered, the chat service logged in with no earlier conversation between the two. Answers their imid.
	 */
	public static String chatWith(TestServer server, String myMobile, String myNick, String otherMobile, String otherNick) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefs.init(app);
		HttpManager.getInstance().init(app, false);
		ChatManager.getInstance().init(app);
		String otherId = server.register(otherMobile, otherNick, "pw" + otherMobile).get("memberid").getAsString();
		JsonObject me = server.signedIn(myMobile, myNick, "pw" + myMobile);
		String imid = server.callAs(me, "teacher/userinfo", "targetid", otherId).getAsJsonObject("data").get("imid").getAsString();
		EMChatManager.getInstance().login(imid, "", null);
		EMChatManager.getInstance().clearConversation("me" + myMobile);
		EMChatManager.getInstance().login("me" + myMobile, "pw" + myMobile, null);
		EMChatManager.getInstance().clearConversation(imid);
		return imid;
	}

	private ChattingActivity open(Intent intent) {
		IntentHelper.prepareChatIntent(RuntimeEnvironment.getApplication(), intent);
		return Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
	}

	/** The texts of the user's conversation with partner, read as that user. */
	public static List<String> textsOf(String user, String partner) {
		EMChatManager.getInstance().login(user, "", null);
		List<String> texts = new ArrayList<>();
		for (EMMessage message : EMChatManager.getInstance().getConversation(partner).getAllMessages()) {
			texts.add(((TextMessageBody) message.getBody()).getMessage());
		}
		return texts;
	}

	/** In a chat of 20 messages the newest shows, under no recording or count view, and the input bar takes typed texts. */
	@Test
	public void typedTextsReachTheMemberAndShowAsSent() throws Exception {
		for (int i = 1; i <= 20; i++) {
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom(otherImid);
			message.addBody(new TextMessageBody("Note " + i));
			EMChatManager.getInstance().getMessageCarrier().deliver(message);
		}
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // as a phone is after a finger's touch
		ChattingActivity chat = open(new Intent().putExtra("userId", otherImid).putExtra("showName", "Mr Zhao"));
		android.view.View newest = findText(chat.getListView(), otherImid + ": Note 20");
		assertTrue(newest != null && newest.getBottom() <= chat.getListView().getHeight());
		assertFalse(chat.findViewById(com.ralvodor.teacher.R.id.newChatNum).isShown() || chat.findViewById(com.ralvodor.teacher.R.id.recording_hint).isShown());
		ChattingInputView input = chat.findViewById(com.ralvodor.teacher.R.id.rel_bottom);
		for (String text : new String[] { "明天春游", "  ", "带水壶" }) {
			Finger.tap(input.inputEdit);
			input.inputEdit.setText(text);
			Finger.tap(input.sendButton);
		}
		waitFor(Duration.ofMillis(20), () -> findText(chat.getListView(), "me: 带水壶 (sent)") != null);
		assertNotNull(findText(chat.getListView(), "me: 明天春游 (sent)"));
		assertEquals(Arrays.asList("明天春游", "带水壶"), textsOf(otherImid, EMChatManager.getInstance().getCurrentUser()));
	}

	/** The mode key turns the input bar to its push-to-talk key, which reads as such before its first press. */
	@Test
	public void theTalkKeySaysSoBeforeItsFirstPress() throws Exception {
		ChattingActivity chat = open(new Intent().putExtra("userId", otherImid).putExtra("showName", "Mr Zhao"));
		ChattingInputView input = chat.findViewById(com.ralvodor.teacher.R.id.rel_bottom);
		Finger.tap(input.modeButton);
		assertEquals(chat.getString(com.ralvodor.wallet.R.string.button_pushtotalk), input.voiceButton.getText().toString());
	}

	/** A received message's row names its sender by the nick the sender's chat screen put on it. */
	@Test
	public void receivedMessageShowsTheSendersNick() throws Exception {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(otherImid);
		message.setAttribute("hx_nick", "Mr Zhao");
		message.addBody(new TextMessageBody("Hello"));
		EMChatManager.getInstance().getMessageCarrier().deliver(message);
		ChattingActivity chat = open(new Intent().putExtra("userId", otherImid).putExtra("showName", "Mr Zhao"));
		assertNotNull(findText(chat.getListView(), "Mr Zhao: Hello"));
	}

	@Test
	public void longPressedMessageIsForwardedToAnotherContact() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // an undeclared screen throws, as on a phone
		ChatUser li = new ChatUser();
		li.setUserId(server.register("13800000133", "Ms Li", "pw13800000133").get("memberid").getAsString());
		li.setHuanxinId("t" + li.getUserId());
		li.setNick("Ms Li");
		li.setIsConttacts(1);
		ChatUserStore.getStore(RuntimeEnvironment.getApplication()).save(li);
		String me = EMChatManager.getInstance().getCurrentUser();
		ChattingActivity chat = open(new Intent().putExtra("userId", otherImid).putExtra("showName", "Mr Zhao"));
		ChattingInputView input = chat.findViewById(com.ralvodor.teacher.R.id.rel_bottom);
		input.inputEdit.setText("明天春游");
		input.sendButton.performClick();
		waitFor(Duration.ofMillis(20), () -> findText(chat.getListView(), "me: 明天春游 (sent)") != null);
		findText(chat.getListView(), "me: 明天春游 (sent)").performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ChattingForwardAty forward = Robolectric.buildActivity(ChattingForwardAty.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		waitFor(() -> findText(forward.getWindow().getDecorView(), "Ms Li") != null);
		Finger.tap(findText(forward.getWindow().getDecorView(), "Ms Li"));
		Intent ask = shadowOf(forward).getNextStartedActivityForResult().intent;
		ChattingAlertDialog confirm = Robolectric.buildActivity(ChattingAlertDialog.class, ask).setup().get();
		Finger.tap(findText(confirm.getWindow().getDecorView(), "OK"));
		shadowOf(forward).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		ChattingActivity toLi = Robolectric.buildActivity(ChattingActivity.class, shadowOf(forward).getNextStartedActivity()).setup().get();
		waitFor(Duration.ofMillis(20), () -> findText(toLi.getListView(), "me: 明天春游 (sent)") != null);
		assertEquals(Arrays.asList("明天春游"), textsOf(li.getHuanxinId(), me));
	}

	/** "拍照片" hands the camera a content: address it may write; the photo written there is sent. */
	@Test
	public void cameraPhotoGoesThroughTheFileProviderAndIsSent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ChattingActivity chat = open(new Intent().putExtra("userId", otherImid).putExtra("showName", "Mr Zhao"));
		Finger.tap(((ChattingInputView) chat.findViewById(com.ralvodor.teacher.R.id.rel_bottom)).menuButton);
		Finger.tap(findText(chat.getWindow().getDecorView(), "拍照片"));
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.toString(), output.toString().startsWith("content://com.ralvodor.teacher.fileprovider/"));
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		File photo = new File(StorageUtils.getPhotoDir(), output.getLastPathSegment());
		assertTrue(PublishFixture.photo("shot.png", 0xFF3366CC).renameTo(photo)); // as the camera writes it
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		EMMessage sent = EMChatManager.getInstance().getConversation(otherImid).getLastMessage();
		assertEquals(photo.getAbsolutePath(), ((ImageMessageBody) sent.getBody()).getLocalUrl());
	}
}
