package com.ralvodor.module.chatting.chat;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralvodor.event.EventBus;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.chatting.ChatTeacherPresenter;
import com.ralvodor.sharelibrary.event.GroupDissolveEvent;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.newteacher.bridge.MediaSelectBridge;
import com.ralvodor.teacher.newteacher.bridge.TakePhotoBridge;
import com.ralvodor.util.StorageUtils;

import easemob.ext.activity.ChattingActivityTest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On the chat library's screen base (its teacher screen, ChatTeacherActivity, waits on the home screen):
 * the title from the server, sending, the picked photos, and closing when the chat's group is dissolved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatActivityTest {

	/** The teacher screen's set-up without its home-page hand-off. */
	public static class TeacherChat extends ChatActivity {
		@Override
		public ChatContract.ChatPresenterContract createPresenter() {
			return new ChatTeacherPresenter(this);
		}
	}

	@Rule
	public final TestServer server = new TestServer();
	private String otherImid;

	@Before
	public void setUp() throws Exception {
		otherImid = ChattingActivityTest.chatWith(server, "13800000097", "Ms Sun", "13800000098", "Mr Zhao");
	}

	private TeacherChat open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherChat.class).putExtra("userId", otherImid);
		return Robolectric.buildActivity(TeacherChat.class, intent).setup().get();
	}

	private List<EMMessage> messages() {
		return EMChatManager.getInstance().getConversation(otherImid).getAllMessages();
	}

	@Test
	public void showsWhoAndSendsText() throws Exception {
		TeacherChat chat = open();
		waitFor(() -> chat.chatView.titleText.getText().length() > 0);
		assertEquals("Mr Zhao", chat.chatView.titleText.getText().toString());
		chat.chatView.inputEdit.setText("明天春游");
		chat.chatView.sendButton.performClick();
		assertEquals(1, messages().size());
		assertEquals(1, chat.chatView.messageList.getAdapter().getCount());
		assertEquals("", chat.chatView.inputEdit.getText().toString());
	}

	@Test
	public void eachPickedPhotoGoesOutAndACancelledPickSendsNothing() {
		TeacherChat chat = open();
		chat.onActivityResult(1002, Activity.RESULT_CANCELED,
				new Intent().putStringArrayListExtra("INTENT_SELECT_MEDIA", new ArrayList<>(Arrays.asList("/a.jpg"))));
		assertEquals(0, messages().size());
		chat.onActivityResult(1002, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("INTENT_SELECT_MEDIA", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg"))));
		chat.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INTENT_TAKE_PHOTO", "/c.jpg"));
		assertEquals(3, messages().size());
		assertEquals(EMMessage.Type.IMAGE, messages().get(2).getType());
	}

	/** The chat's camera and gallery bridges, made anew while the camera or the gallery is in front, open no second one, and the photo taken comes back. */
	@Test
	public void aRecreatedPhotoBridgeOpensNoSecondCameraOrGallery() throws Exception {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ActivityController<TakePhotoBridge> camera = Robolectric.buildActivity(TakePhotoBridge.class).setup();
		Intent capture = org.robolectric.Shadows.shadowOf(camera.get()).getNextStartedActivity();
		camera.recreate();
		assertEquals(null, org.robolectric.Shadows.shadowOf(camera.get()).getNextStartedActivity());
		String photo = StorageUtils.getPhotoDir() + "/" + ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
		java.nio.file.Files.write(new java.io.File(photo).toPath(), new byte[] {1});
		org.robolectric.Shadows.shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(photo, org.robolectric.Shadows.shadowOf(camera.get()).getResultIntent().getStringExtra("INTENT_TAKE_PHOTO"));

		ActivityController<MediaSelectBridge> gallery = Robolectric.buildActivity(MediaSelectBridge.class).setup();
		assertEquals(MediaSelectActivity.class.getName(), org.robolectric.Shadows.shadowOf(gallery.get()).getNextStartedActivity().getComponent().getClassName());
		gallery.recreate();
		assertEquals(null, org.robolectric.Shadows.shadowOf(gallery.get()).getNextStartedActivity());
	}

	@Test
	public void closesOnlyWhenItsOwnGroupIsDissolved() {
		TeacherChat chat = open();
		GroupDissolveEvent other = new GroupDissolveEvent();
		other.chatId = "another";
		EventBus.post(other);
		assertFalse(chat.isFinishing());
		GroupDissolveEvent mine = new GroupDissolveEvent();
		mine.chatId = otherImid;
		EventBus.post(mine);
		assertTrue(chat.isFinishing());
	}
}
