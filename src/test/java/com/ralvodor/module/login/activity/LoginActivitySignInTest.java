package com.ralvodor.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** Sign-in branches that StartTest leaves out: an unknown phone, the privacy box left unticked, a password the server makes the user change; consent starts the SDKs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivitySignInTest {

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	private static LoginActivity signIn(String mobile, String password, boolean tick) throws Exception {
		LoginActivity login = SignupFixture.launch(new Intent().setClass(RuntimeEnvironment.getApplication(), LoginActivity.class));
		com.ralvodor.teacher.ProgramRun.agreeToPrivacy();
		ViewGroup pager = login.findViewById(R.id.viewpager);
		View page = pager.getChildAt(0).findViewById(com.ralvodor.wallet.R.id.edit_graph_code) == null
				? pager.getChildAt(0) : pager.getChildAt(1);
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_phone), mobile);
		SignupFixture.type(page.findViewById(R.id.edit_pwd), password);
		if (tick) {
			Finger.tap(login.findViewById(com.ralvodor.wallet.R.id.check_box));
		}
		View button = page.findViewById(com.ralvodor.wallet.R.id.btn_ok);
		assertTrue("the fields lie above the button", page.findViewById(R.id.edit_pwd).getBottom() <= button.getTop());
		Finger.tap(button);
		return login;
	}

	@Test
	public void unknownPhoneIsTold() throws Exception {
		LoginActivity login = signIn("13800000099", "secret99", true);
		TestServer.waitFor(() -> ShadowToast.showedToast(login.getString(R.string.login_no_user)));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Consent given at sign-in starts the third-party SDKs (the app's log file among them). */
	@Test
	public void consentAtSignInStartsTheSdks() throws Exception {
		signIn("13800000097", "secret97", true);
		assertNotNull(com.ralvodor.util.LogUtil.xlogger);
		// (the sign-in's answer closes its loading dialog)
		TestServer.waitFor(() -> !com.ralvodor.util.ProgressDialogUtil.isShowing());
	}

	/** An account the server marks must change its password: sign-in opens home with the change-password screen on top. */
	@Test
	public void markedAccountIsSentToChangeItsPassword() throws Exception {
		fixture.server.register("13800000096", "MsXu", "secret96");
		fixture.server.server.requirePasswordChange("13800000096");
		LoginActivity login = signIn("13800000096", "secret96", true);
		Intent[] change = new Intent[1];
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> (change[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(com.ralvodor.teacher.activity.SettingChangePasswordActivity.class.getName(), change[0].getComponent().getClassName());
		assertTrue(change[0].getBooleanExtra("isLoginEnter", false));
	}

	@Test
	public void untickedPrivacyBoxSendsNothing() throws Exception {
		fixture.server.register("13800000098", "MsHe", "secret98");
		LoginActivity login = signIn("13800000098", "secret98", false);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(login.getString(R.string.bm_phone_verification_1)));
		assertFalse(SharedPrefs.getBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", false));
		TestServer.settle(1000);
		assertFalse(SharedPrefs.getBoolean("hasLogin", false));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
