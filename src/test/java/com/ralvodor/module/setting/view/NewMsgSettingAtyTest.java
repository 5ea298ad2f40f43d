package com.ralvodor.module.setting.view;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import easemob.ext.settings.NotificationOptions;

/** Each notification switch has its word; a switch is sent to the server and kept only when the server accepts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewMsgSettingAtyTest {

	@Rule
	public final TestServer server = new TestServer();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	private void switchOff(int rowId) throws Exception {
		NewMsgSettingAty activity = Robolectric.buildActivity(NewMsgSettingAty.class).setup().get();
		activity.findViewById(rowId).findViewById(R.id.slideswitch_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void classNoticesOffIsSavedAfterServerAccepts() throws Exception {
		server.signedIn("13800000010", "Teacher", "secret1");
		switchOff(R.id.check_class);
		assertEquals(app.getString(R.string.newmsg_text_setting_success), ShadowToast.getTextOfLatestToast());
		assertFalse(NotificationOptions.getInstance(app).isClassNoticeEnabled());
	}

	@Test
	public void eachSwitchHasItsWord() {
		NewMsgSettingAty activity = Robolectric.buildActivity(NewMsgSettingAty.class).setup().get();
		int[][] rows = {{R.id.check_class, R.string.newmsg_class}, {R.id.check_chat, R.string.classguide3}, {R.id.check_social, R.string.classguide2}};
		for (int[] row : rows) {
			android.view.View word = MessagesFixture.findText((android.view.View) activity.findViewById(row[0]).getParent(), app.getString(row[1]));
			assertTrue(word != null && word.isShown());
		}
		assertFalse(activity.findViewById(R.id.msgnew_frame_class).isShown());
	}

	@Test
	public void signedOutChangeIsNotKept() throws Exception {
		switchOff(R.id.check_chat);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(NotificationOptions.getInstance(app).isChatNoticeEnabled());
	}
}
