package com.ralvodor.module.login.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.SettingChangePasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** "forgot password" on the login page, PhoneVerificationActivity (type 1), then a new password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgotPasswordTest {

	private static final String MOBILE = "13800000031";

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	/** The login page's "forgot" link with the phone typed opens the verification screen. */
	private PhoneVerificationActivity openFromLogin() throws Exception {
		LoginActivity login = SignupFixture.launch(new Intent().setClass(RuntimeEnvironment.getApplication(), LoginActivity.class));
		ViewGroup pager = login.findViewById(R.id.viewpager);
		View page = pager.getChildAt(0).findViewById(com.ralvodor.wallet.R.id.edit_graph_code) == null
				? pager.getChildAt(0) : pager.getChildAt(1);
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_phone), MOBILE);
		page.findViewById(com.ralvodor.wallet.R.id.tv_tip).performClick();
		Intent intent = SignupFixture.next(login);
		assertEquals(PhoneVerificationActivity.class.getName(), intent.getComponent().getClassName());
		PhoneVerificationActivity verification = SignupFixture.launch(intent);
		TestServer.waitFor(() -> ((ImageView) verification.findViewById(com.ralvodor.wallet.R.id.iv_graph_code)).getDrawable() != null);
		return verification;
	}

	private void requestSms(PhoneVerificationActivity verification) {
		SignupFixture.type(verification.findViewById(com.ralvodor.wallet.R.id.edit_graph_code),
				fixture.server.server.lastCaptchaCode(MOBILE));
		verification.findViewById(com.ralvodor.wallet.R.id.tv_get_verify_code).performClick();
	}

	private static void submit(PhoneVerificationActivity verification, String vcode) {
		SignupFixture.type(verification.findViewById(com.ralvodor.wallet.R.id.edit_verify_code), vcode);
		((CheckBox) verification.findViewById(com.ralvodor.wallet.R.id.check_box)).setChecked(true);
		verification.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
	}

	static void typePasswords(SettingChangePasswordActivity change, String first, String second) {
		ViewGroup inputs = change.findViewById(R.id.lin_complex_input);
		((EditText) inputs.getChildAt(0)).setText(first);
		((EditText) inputs.getChildAt(1)).setText(second);
		change.findViewById(R.id.roundbtn_next).performClick();
	}

	@Test
	public void resetPasswordLeadsHomeAndTheNewPasswordSignsIn() throws Exception {
		fixture.server.register(MOBILE, "MsZhao", "oldpass11");
		PhoneVerificationActivity verification = openFromLogin();
		requestSms(verification);
		TestServer.waitFor(() -> fixture.server.server.lastSmsCode(MOBILE) != null);
		// the code button counts its seconds down
		android.widget.TextView codeButton = verification.findViewById(com.ralvodor.wallet.R.id.tv_get_verify_code);
		TestServer.waitFor(() -> codeButton.getText().toString().matches(".*\\d+.*"));
		submit(verification, fixture.server.server.lastSmsCode(MOBILE));

		Intent intent = SignupFixture.next(verification);
		assertEquals(SettingChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
		SettingChangePasswordActivity change = SignupFixture.launch(intent);
		typePasswords(change, "newpass22", "newpass22");
		Intent home = SignupFixture.next(change);
		assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", home.getComponent().getClassName());
		assertEquals(0, fixture.server.signIn(MOBILE, "newpass22").get("errcode").getAsInt());
		assertEquals(2004, fixture.server.call("teacher/account/signin", "mobile", MOBILE, "password", "oldpass11")
				.get("errcode").getAsInt());
	}

	@Test
	public void unregisteredPhoneGetsNoCode() throws Exception {
		PhoneVerificationActivity verification = openFromLogin();
		requestSms(verification);
		TestServer.waitFor(() -> ShadowToast.showedToast("该手机号未注册"));
		assertNull(fixture.server.server.lastSmsCode(MOBILE));
	}

	@Test
	public void wrongSmsCodeClearsTheFormAndBringsANewPicture() throws Exception {
		fixture.server.register(MOBILE, "MsZhao", "oldpass11");
		PhoneVerificationActivity verification = openFromLogin();
		requestSms(verification);
		TestServer.waitFor(() -> fixture.server.server.lastSmsCode(MOBILE) != null);
		ImageView picture = verification.findViewById(com.ralvodor.wallet.R.id.iv_graph_code);
		Object shown = picture.getDrawable();
		submit(verification, "000000".equals(fixture.server.server.lastSmsCode(MOBILE)) ? "111111" : "000000");
		TestServer.waitFor(() -> ShadowToast.showedToast("验证码错误或已过期"));
		EditText code = verification.findViewById(com.ralvodor.wallet.R.id.edit_verify_code).findViewById(com.ralvodor.wallet.R.id.edit_content);
		assertEquals("", code.getText().toString());
		TestServer.waitFor(() -> picture.getDrawable() != shown);
		assertNull(shadowOf(verification).getNextStartedActivity());
	}

	@Test
	public void unTickedPrivacyBoxStopsTheSubmit() throws Exception {
		fixture.server.register(MOBILE, "MsZhao", "oldpass11");
		PhoneVerificationActivity verification = openFromLogin();
		SignupFixture.type(verification.findViewById(com.ralvodor.wallet.R.id.edit_verify_code), "123456");
		verification.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(verification.getString(R.string.bm_phone_verification_1)));
		TestServer.settle(1000);
		assertNull(shadowOf(verification).getNextStartedActivity());
	}
}
