package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.prefs.SharedPrefs;

/**
 * S10, the shared rule of MyApplication's HTTP set-up: any answer with errcode 1004 signs the teacher out and
 * opens LoginActivity again, which tells why. Runs in the program's own application.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenInvalidTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.startOnConfiguredPort();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		server.close();
		// The HttpManager singleton outlives this test's application: later tests get no sign-out from it.
		com.ralvodor.http.HttpManager.getInstance().setResultCallback(null);
	}

	@Test
	public void expiredSessionSignsOutAndTheLoginScreenSaysWhy() throws Exception {
		server.register("13800000061", "MrLi", "secret61");
		String openid = server.signIn("13800000061", "secret61").get("openid").getAsString();
		// The session the app holds is no longer known to the server.
		SharedPrefs.putString("openid", openid);
		SharedPrefs.putString("accesstoken", "expired-token");
		SharedPrefs.putBoolean("hasLogin", true);

		SettingChangePasswordActivity change = Robolectric.buildActivity(SettingChangePasswordActivity.class,
				new Intent().putExtra("backString", "Settings")).setup().get();
		ViewGroup inputs = change.findViewById(R.id.lin_complex_input);
		((EditText) inputs.getChildAt(0)).setText("newpass61");
		((EditText) inputs.getChildAt(1)).setText("newpass61");
		change.findViewById(R.id.roundbtn_next).performClick();

		Intent login = SignupFixture.next(change);
		assertEquals("com.ralvodor.module.login.activity.LoginActivity", login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("kickoff", false));
		assertEquals("", SharedPrefs.getString("accesstoken", ""));
		assertEquals(0, server.signIn("13800000061", "secret61").get("errcode").getAsInt());

		Robolectric.buildActivity(com.ralvodor.module.login.activity.LoginActivity.class, login).setup();
		TestServer.settle(1000);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(SignupFixture.texts(dialog.getWindow().getDecorView())
				.contains(change.getString(R.string.login_accesstoken_invalid)));
	}
}
