package com.ralvodor.module.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.prefs.SharedPrefs;

/** S10: settings' "log out" asks first, clears a waiting outbox and opens the login screen signed out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutTest {

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	@Before
	public void setUp() throws Exception {
		fixture.signedIn("13800000051", "MsQian", "secret51");
	}

	private static SettingAty tapLogout() {
		SettingAty settings = Robolectric.buildActivity(SettingAty.class).setup().get();
		settings.findViewById(R.id.rel_login_out).performClick();
		return settings;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void confirmedLogoutOpensTheLoginScreenSignedOut() throws Exception {
		SettingAty settings = tapLogout();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.setting_to_logout), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent login = SignupFixture.next(settings);
		assertEquals("com.ralvodor.module.login.activity.LoginActivity", login.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertEquals("", SharedPrefs.getString("accesstoken", ""));
		assertFalse(SharedPrefs.getBoolean("hasLogin", true));
	}

	@Test
	public void waitingOutboxIsNamedAndClearedOnLogout() throws Exception {
		SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, 1);
		SettingAty settings = tapLogout();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(com.ralvodor.wallet.R.string.outbox_hasdata_logout), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignupFixture.next(settings);
		assertEquals(0, SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, -1));
	}

	@Test
	public void cancelledLogoutKeepsTheTeacherSignedIn() throws Exception {
		SettingAty settings = tapLogout();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.settle(1000);
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(SharedPrefs.getString("accesstoken", "").isEmpty());
	}
}
