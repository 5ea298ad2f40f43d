package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvodor.module.login.SignupFixture;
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

/** From the profile: a signed-in teacher changes the password; the two fields' rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingChangePasswordActivityTest {

	private static final String MOBILE = "13800000071";

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	@Before
	public void setUp() throws Exception {
		fixture.signedIn(MOBILE, "MsFeng", "secret71");
	}

	/** Opened as UserSettingAct's password row opens it. */
	private static SettingChangePasswordActivity change(String first, String second) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingChangePasswordActivity.class)
				.putExtra("backString", "Profile");
		SettingChangePasswordActivity change = Robolectric.buildActivity(SettingChangePasswordActivity.class, intent).setup().get();
		ViewGroup inputs = change.findViewById(R.id.lin_complex_input);
		((EditText) inputs.getChildAt(0)).setText(first);
		((EditText) inputs.getChildAt(1)).setText(second);
		change.findViewById(R.id.roundbtn_next).performClick();
		return change;
	}

	private void assertPasswordKept() throws Exception {
		TestServer.settle(1000);
		assertEquals(0, fixture.server.signIn(MOBILE, "secret71").get("errcode").getAsInt());
	}

	@Test
	public void newPasswordSendsTheTeacherToSignInAgain() throws Exception {
		SettingChangePasswordActivity change = change("changed71", "changed71");
		Intent login = SignupFixture.next(change);
		assertEquals("com.ralvodor.module.login.activity.LoginActivity", login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("finishOther", false));
		assertTrue(ShadowToast.showedToast(change.getString(R.string.changepassword_tip_success)));
		assertEquals(0, fixture.server.signIn(MOBILE, "changed71").get("errcode").getAsInt());
	}

	@Test
	public void differentPasswordsAreRefused() throws Exception {
		SettingChangePasswordActivity change = change("changed71", "changed72");
		assertTrue(ShadowToast.showedToast(change.getString(R.string.signuppassword_err4)));
		assertPasswordKept();
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void shortPasswordIsRefused() throws Exception {
		SettingChangePasswordActivity change = change("abc", "abc");
		assertTrue(ShadowToast.showedToast(change.getString(R.string.signuppassword_err3)));
		assertPasswordKept();
	}
}
