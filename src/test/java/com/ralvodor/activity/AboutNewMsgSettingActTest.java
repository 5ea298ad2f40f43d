package com.ralvodor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.http.HttpManager;
import com.ralvodor.stubserver.Part10Session;
import com.ralvodor.stubserver.StubServer;
import com.ralvodor.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import easemob.ext.settings.NotificationOptions;

/** N7 (older settings screen): a switch is sent to the server and kept only when the server accepts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutNewMsgSettingActTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start();
		server.exportConfig();
		app = RuntimeEnvironment.getApplication();
		HttpManager.getInstance().init(app, false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void waitForToast() throws InterruptedException {
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void classSwitchOffIsSavedAfterServerAccepts() throws Exception {
		Part10Session.signIn(server, app, "13800000010");
		AboutNewMsgSettingAct activity = Robolectric.buildActivity(AboutNewMsgSettingAct.class).setup().get();
		activity.findViewById(R.id.check_class).performClick();
		waitForToast();
		assertEquals(app.getString(R.string.btnsetting), ShadowToast.getTextOfLatestToast());
		assertFalse(NotificationOptions.getInstance(app).isClassNoticeEnabled());
	}

	@Test
	public void signedOutChangeIsNotKept() throws Exception {
		AboutNewMsgSettingAct activity = Robolectric.buildActivity(AboutNewMsgSettingAct.class).setup().get();
		activity.findViewById(R.id.check_chat).performClick();
		waitForToast();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(NotificationOptions.getInstance(app).isChatNoticeEnabled());
	}
}
