package com.ralvodor.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

/** The register tab of LoginActivity (picture code, SMS code), then PasswordSettingAct (nick, password). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityRegisterTest {

	private static final String MOBILE = "13800000021";

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	private static LoginActivity openLogin() throws Exception {
		LoginActivity login = SignupFixture.launch(new Intent().setClass(RuntimeEnvironment.getApplication(), LoginActivity.class));
		TestServer.settle(1000);
		return login;
	}

	/** The register page: the one of the pager with a picture code. */
	private static View registerPage(LoginActivity login) {
		com.ralvodor.teacher.ProgramRun.agreeToPrivacy();
		Finger.tap(login.findViewById(R.id.rel_register));
		ViewGroup pager = login.findViewById(R.id.viewpager);
		// the frame that ends the pager's slide (Robolectric draws none)
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(com.ralvodor.wallet.R.id.edit_graph_code) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no register page");
	}

	/** Types the phone and the picture code the person reads, and taps "get code". */
	private void requestSms(View page, String mobile) throws Exception {
		TestServer.waitFor(() -> ((ImageView) page.findViewById(com.ralvodor.wallet.R.id.iv_graph_code)).getDrawable() != null);
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_phone), mobile);
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_graph_code), fixture.server.server.lastCaptchaCode(""));
		Finger.tap(page.findViewById(com.ralvodor.wallet.R.id.tv_tip));
	}

	private static void register(LoginActivity login, View page, String vcode) {
		SignupFixture.type(page.findViewById(R.id.edit_pwd), vcode);
		Finger.tap(login.findViewById(com.ralvodor.wallet.R.id.check_box));
		Finger.tap(page.findViewById(com.ralvodor.wallet.R.id.btn_ok));
	}

	@Test
	public void registersThenSignsInWithTheNewPassword() throws Exception {
		LoginActivity login = openLogin();
		View page = registerPage(login);
		requestSms(page, MOBILE);
		TestServer.waitFor(() -> fixture.server.server.lastSmsCode(MOBILE) != null);
		register(login, page, fixture.server.server.lastSmsCode(MOBILE));

		Intent setting = SignupFixture.next(login);
		assertEquals(PasswordSettingAct.class.getName(), setting.getComponent().getClassName());
		PasswordSettingAct act = SignupFixture.launch(setting);
		SignupFixture.type(act.findViewById(R.id.edit_nickname), "MsWang");
		SignupFixture.type(act.findViewById(R.id.edit_pwd), "newpass88");
		Finger.tap(act.findViewById(com.ralvodor.wallet.R.id.btn_ok));

		Intent back = SignupFixture.next(act);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(0, fixture.server.signIn(MOBILE, "newpass88").get("errcode").getAsInt());
		// Back on the login screen, the phone and the new password are filled in and it signs in by itself.
		LoginActivity again = SignupFixture.launch(back);
		Intent[] home = new Intent[1];
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> (home[0] = shadowOf(again).getNextStartedActivity()) != null);
		assertEquals(com.ralvodor.fragment.ClassGuideFragmentAty.class.getName(), home[0].getComponent().getClassName());
		ViewGroup pager = again.findViewById(R.id.viewpager);
		View loginPage = pager.getChildAt(0).findViewById(com.ralvodor.wallet.R.id.edit_graph_code) == null
				? pager.getChildAt(0) : pager.getChildAt(1);
		assertEquals(MOBILE, text(loginPage.findViewById(com.ralvodor.wallet.R.id.edit_phone)));
		assertEquals("newpass88", text(loginPage.findViewById(R.id.edit_pwd)));
	}

	@Test
	public void wrongSmsCodeShowsTheServersMessage() throws Exception {
		LoginActivity login = openLogin();
		View page = registerPage(login);
		requestSms(page, MOBILE);
		TestServer.waitFor(() -> fixture.server.server.lastSmsCode(MOBILE) != null);
		register(login, page, "000000".equals(fixture.server.server.lastSmsCode(MOBILE)) ? "111111" : "000000");
		TestServer.waitFor(() -> ShadowToast.showedToast("验证码错误或已过期"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registeredPhoneGetsNoCode() throws Exception {
		fixture.server.register(MOBILE, "MsLi", "secret123");
		LoginActivity login = openLogin();
		requestSms(registerPage(login), MOBILE);
		TestServer.waitFor(() -> ShadowToast.showedToast("该手机号已注册"));
		assertNull(fixture.server.server.lastSmsCode(MOBILE));
	}

	@Test
	public void wrongPictureCodeBringsANewPicture() throws Exception {
		LoginActivity login = openLogin();
		View page = registerPage(login);
		ImageView picture = page.findViewById(com.ralvodor.wallet.R.id.iv_graph_code);
		TestServer.waitFor(() -> picture.getDrawable() != null);
		Object shown = picture.getDrawable();
		String first = fixture.server.server.lastCaptchaCode("");
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_phone), MOBILE);
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_graph_code), "0000".equals(first) ? "1111" : "0000");
		page.findViewById(com.ralvodor.wallet.R.id.tv_tip).performClick();
		TestServer.waitFor(() -> ShadowToast.showedToast("图形验证码错误"));
		// The screen asks for a new picture for the typed phone; its code now gets the SMS.
		TestServer.waitFor(() -> picture.getDrawable() != shown);
		assertEquals("", text(page.findViewById(com.ralvodor.wallet.R.id.edit_graph_code)));
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_graph_code), fixture.server.server.lastCaptchaCode(MOBILE));
		page.findViewById(com.ralvodor.wallet.R.id.tv_tip).performClick();
		TestServer.waitFor(() -> fixture.server.server.lastSmsCode(MOBILE) != null);
	}

	/** The refresh icon beside the picture asks for a new one for the phone typed on the register page. */
	@Test
	public void refreshedPictureIsForTheRegisteringPhone() throws Exception {
		View page = registerPage(openLogin());
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_phone), MOBILE);
		Finger.tap(page.findViewById(com.ralvodor.wallet.R.id.iv_refresh));
		TestServer.waitFor(() -> fixture.server.server.lastCaptchaCode(MOBILE) != null);
	}

	@Test
	public void emptyCodeIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = openLogin();
		View page = registerPage(login);
		SignupFixture.type(page.findViewById(com.ralvodor.wallet.R.id.edit_phone), MOBILE);
		register(login, page, "");
		assertTrue(ShadowToast.showedToast(login.getString(R.string.verifycode_empty)));
		TestServer.settle(1000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static String text(View row) {
		return ((android.widget.EditText) row.findViewById(com.ralvodor.wallet.R.id.edit_content)).getText().toString();
	}
}
