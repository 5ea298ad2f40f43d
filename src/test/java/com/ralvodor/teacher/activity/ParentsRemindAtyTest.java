package com.ralvodor.teacher.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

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

/** H7: the unread-parents list of a post asks the server; a signed-out user is told to sign in again. */
@RunWith(RobolectricTestRunner.class)
// A plain application while MyApplication is not yet in the build.
@Config(application = android.app.Application.class)
public class ParentsRemindAtyTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start();
		server.exportConfig();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signedOutUserIsToldToSignInAgain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, ParentsRemindAty.class)
				.putExtra("timelineid", "1001").putExtra("checkinid", "1002");
		Robolectric.buildActivity(ParentsRemindAty.class, intent).setup();

		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
