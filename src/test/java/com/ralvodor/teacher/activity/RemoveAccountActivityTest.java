package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import app.data.prefs.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings' remove-account screen removes the signed-in account on the server and signs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoveAccountActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), true);
	}

	private RemoveAccountActivity removeAndWait() throws Exception {
		RemoveAccountActivity activity = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
		activity.findViewById(R.id.btn_remove_account).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	@Test
	public void removedAccountSignsOutAndCannotSignInAgain() throws Exception {
		server.signedIn("13800000011", "Teacher Li", "secret123");

		RemoveAccountActivity activity = removeAndWait();
		assertEquals(activity.getString(R.string.remove_account_done), ShadowToast.getTextOfLatestToast());
		assertEquals("com.ralvodor.module.login.activity.LoginActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("", SharedPrefs.getString("accesstoken", ""));
		JsonObject again = server.call("teacher/account/signin", "mobile", "13800000011", "password", "secret123");
		assertEquals(3022, again.get("errcode").getAsInt());
	}

	@Test
	public void signedOutRemovalIsRefused() throws Exception {
		RemoveAccountActivity activity = removeAndWait();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
