package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.http.HttpManager;
import com.ralvodor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** U3: removing the account needs a signed-in user; the server's refusal is shown and the screen stays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoveAccountActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start();
		server.exportConfig();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signedOutRemovalIsRefused() throws Exception {
		RemoveAccountActivity activity = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
		activity.findViewById(com.ralvodor.teacher.R.id.btn_remove_account).performClick();
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
