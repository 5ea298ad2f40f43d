package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.ProgramRun;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.data.prefs.SharedPrefs;

/**
 * The shared rule of MyApplication's HTTP set-up: any answer with errcode 1004 signs the teacher out and
 * opens LoginActivity again, which tells why; signed in again there, she sees her kindergarten's posts at once.
 * Runs in the program's own application.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenInvalidTest {

	private static final String LOGIN = "com.ralvodor.module.login.activity.LoginActivity";

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.startOnConfiguredPort();
		TestServer.allowWhatTheAppAsks();
	}

	@After
	public void tearDown() {
		server.close();
		// The HttpManager singleton outlives this test's application: later tests get no sign-out from it.
		com.ralvodor.http.HttpManager.getInstance().setResultCallback(null);
	}

	@Test
	public void expiredSessionSignsOutAndSigningInAgainShowsHerPosts() throws Exception {
		server.register("13800000061", "MrLi", "secret61");
		com.google.gson.JsonObject li = server.signIn("13800000061", "secret61");
		String kid = server.callAs(li, "teacher/kindergarten/create", "name", "Rain Kindergarten").get("kindergartenid").getAsString();
		String cloud = server.call("stub/class/add", "kindergartenid", kid, "name", "Cloud Class", "mobile", "13800000061",
				"roleid", "3").get("checkinid").getAsString();
		server.callAs(li, "teacher/timelineadd", "checkinid", cloud, "content", "We planted beans", "style", "1", "type", "2");
		Activity first = SignupFixture.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), LOGIN));
		TestServer.settle(1000);
		ProgramRun.signIn(first, "13800000061", "secret61");
		ActivityController<Activity> home = SignupFixture.controller(ProgramRun.next(first));
		waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(home.get(), "We planted beans"));
		// The session the app holds is no longer known to the server.
		SharedPrefs.putString("accesstoken", "expired-token");

		SettingChangePasswordActivity change = Robolectric.buildActivity(SettingChangePasswordActivity.class,
				new Intent().putExtra("backString", "Settings")).setup().get();
		ViewGroup inputs = change.findViewById(R.id.lin_complex_input);
		((EditText) inputs.getChildAt(0)).setText("newpass61");
		((EditText) inputs.getChildAt(1)).setText("newpass61");
		change.findViewById(R.id.roundbtn_next).performClick();

		// (a screen the home opened meanwhile, such as the day's sign-in reward, is passed over)
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(change).getNextStartedActivity()) != null && LOGIN.equals(next[0].getComponent().getClassName()));
		Intent login = next[0];
		assertTrue(login.getBooleanExtra("kickoff", false));
		assertEquals("", SharedPrefs.getString("accesstoken", ""));
		home.pause().stop().destroy();

		Activity again = SignupFixture.launch(login);
		TestServer.settle(1000);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(SignupFixture.texts(dialog.getWindow().getDecorView())
				.contains(change.getString(R.string.login_accesstoken_invalid)));
		Finger.tap(dialog.okButton);
		ProgramRun.signIn(again, "13800000061", "secret61");
		Activity home2 = SignupFixture.launch(ProgramRun.next(again));
		waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(home2, "We planted beans"));
	}
}
