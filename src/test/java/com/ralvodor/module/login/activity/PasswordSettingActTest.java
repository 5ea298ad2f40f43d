package com.ralvodor.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The register flow's second page: the nick and password rules, a code the server no longer takes, and the password kept out of the address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordSettingActTest {

	private static final String MOBILE = "13800000023";

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	private static PasswordSettingAct submit(String vcode, String nick, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordSettingAct.class)
				.putExtra("mobile", MOBILE).putExtra("vcode", vcode);
		PasswordSettingAct act = Robolectric.buildActivity(PasswordSettingAct.class, intent).setup().get();
		SignupFixture.type(act.findViewById(R.id.edit_nickname), nick);
		SignupFixture.type(act.findViewById(R.id.edit_pwd), password);
		act.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		return act;
	}

	private void assertNotRegistered() throws Exception {
		TestServer.settle(1000);
		assertEquals(3022, fixture.server.call("teacher/account/signin", "mobile", MOBILE, "password", "goodpass1")
				.get("errcode").getAsInt());
	}

	@Test
	public void nickWithASpaceIsRefused() throws Exception {
		PasswordSettingAct act = submit("123456", "Ms Wang", "goodpass1");
		assertTrue(ShadowToast.showedToast(act.getString(R.string.nickname_blank_space_exist)));
		assertNotRegistered();
	}

	@Test
	public void shortPasswordIsRefused() throws Exception {
		PasswordSettingAct act = submit("123456", "MsWang", "abc");
		assertTrue(ShadowToast.showedToast(act.getString(R.string.signuppassword_err3)));
		assertNotRegistered();
	}

	@Test
	public void codeTheServerDoesNotKnowLeavesThePageOpen() throws Exception {
		PasswordSettingAct act = submit("123456", "MsWang", "goodpass1");
		assertNotRegistered();
		// the server's reason is shown
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());
	}

	@Test
	public void passwordTravelsInTheFormBodyNotTheAddress() throws Exception {
		List<okhttp3.Request> sent = new CopyOnWriteArrayList<>();
		OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
			sent.add(chain.request());
			return chain.proceed(chain.request());
		}).build());
		submit("123456", "MsWang", "goodpass1");
		assertNotRegistered();
		okhttp3.Request add = sent.get(sent.size() - 1);
		assertTrue(add.url().encodedPath().endsWith("teacher/account/register/add"));
		assertEquals("POST", add.method());
		assertNull(add.url().queryParameter("password"));
	}
}
