package com.ralvodor.module.login.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralvodor.module.login.SignupFixture;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** The signed-in teacher moves the account to a new mobile number (PhoneVerificationActivity, type 3). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeMobileTest {

	private static final String OLD = "13800000041";
	private static final String NEW = "13900000042";

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	@Before
	public void setUp() throws Exception {
		fixture.signedIn(OLD, "MrSun", "secret41");
	}

	/** Opened as UserSettingAct's "update phone" row opens it; the picture is shown before the phone is typed. */
	private static PhoneVerificationActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneVerificationActivity.class)
				.putExtra("VERIFICATON_TYPE", 3);
		PhoneVerificationActivity verification = Robolectric.buildActivity(PhoneVerificationActivity.class, intent).setup().get();
		TestServer.waitFor(() -> ((ImageView) verification.findViewById(com.ralvodor.wallet.R.id.iv_graph_code)).getDrawable() != null);
		return verification;
	}

	private void requestSms(PhoneVerificationActivity verification, String mobile) {
		SignupFixture.type(verification.findViewById(com.ralvodor.wallet.R.id.edit_phone), mobile);
		SignupFixture.type(verification.findViewById(com.ralvodor.wallet.R.id.edit_graph_code), fixture.server.server.lastCaptchaCode(""));
		verification.findViewById(com.ralvodor.wallet.R.id.tv_get_verify_code).performClick();
	}

	private static void submit(PhoneVerificationActivity verification, String vcode) {
		SignupFixture.type(verification.findViewById(com.ralvodor.wallet.R.id.edit_verify_code), vcode);
		((CheckBox) verification.findViewById(com.ralvodor.wallet.R.id.check_box)).setChecked(true);
		verification.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
	}

	@Test
	public void newNumberIsSavedAndHandedBack() throws Exception {
		PhoneVerificationActivity verification = open();
		requestSms(verification, NEW);
		TestServer.waitFor(() -> fixture.server.server.lastSmsCode(NEW) != null);
		submit(verification, fixture.server.server.lastSmsCode(NEW));

		TestServer.waitFor(verification::isFinishing);
		assertEquals(1003, shadowOf(verification).getResultCode());
		assertEquals(NEW, shadowOf(verification).getResultIntent().getStringExtra("phone"));
		assertEquals(NEW, SharedPrefs.getString("mobile", ""));
		assertEquals(0, fixture.server.signIn(NEW, "secret41").get("errcode").getAsInt());
		assertEquals(3022, fixture.server.call("teacher/account/signin", "mobile", OLD, "password", "secret41")
				.get("errcode").getAsInt());
	}

	@Test
	public void numberOfAnotherAccountGetsNoCode() throws Exception {
		fixture.server.register(NEW, "MrZhou", "secret42");
		PhoneVerificationActivity verification = open();
		requestSms(verification, NEW);
		TestServer.waitFor(() -> ShadowToast.showedToast("该手机号已注册"));
		assertNull(fixture.server.server.lastSmsCode(NEW));
	}

	@Test
	public void shortNumberIsRefusedBeforeAnyRequest() throws Exception {
		PhoneVerificationActivity verification = open();
		requestSms(verification, "1380000");
		assertTrue(ShadowToast.showedToast(verification.getString(com.ralvodor.wallet.R.string.bm_mobile_verify_err2)));
		TestServer.settle(1000);
		assertNull(fixture.server.server.lastSmsCode("1380000"));
		assertFalse(verification.isFinishing());
	}
}
