package com.ralvodor.module.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.AddressProvinceAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Unreached: registering together with a new kindergarten (name and area) on KindergartenSettingAct. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KindergartenSettingActTest {

	private static final String MOBILE = "13800000091";

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	/** The register SMS code the sign-up pages before it would have obtained. */
	private String registerCode() throws Exception {
		String captchaId = fixture.server.call("bm/api/averify/getCaptchaId", "mobile", MOBILE, "bizType", "2")
				.getAsJsonObject("extData").get("captchaId").getAsString();
		fixture.server.call("bm/api/averify/sendSms", "mobile", MOBILE, "bizType", "2", "captchaId", captchaId,
				"captcha", fixture.server.server.lastCaptchaCode(MOBILE));
		return fixture.server.server.lastSmsCode(MOBILE);
	}

	private KindergartenSettingAct open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KindergartenSettingAct.class)
				.putExtra("nick", "MsYang").putExtra("mobile", MOBILE).putExtra("vcode", registerCode())
				.putExtra("password", "secret91");
		return Robolectric.buildActivity(KindergartenSettingAct.class, intent).setup().get();
	}

	@Test
	public void registersWithTheNewKindergarten() throws Exception {
		KindergartenSettingAct act = open();
		SignupFixture.type(act.findViewById(R.id.edit_name), "Sunflower");
		// The picker row ignores a tap that follows another within 800 ms (ClickGuard keeps the last one across tests).
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(24));
		act.findViewById(R.id.rel_address).performClick();
		Intent picker = SignupFixture.next(act);
		assertEquals(AddressProvinceAct.class.getName(), picker.getComponent().getClassName());
		shadowOf(act).receiveResult(picker, 999, new Intent().putExtra("pid", "11").putExtra("cid", "1101"));
		assertEquals("北京 北京市", ((TextView) act.findViewById(R.id.tv_address)).getText().toString());
		act.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();

		Intent login = SignupFixture.next(act);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("secret91", login.getStringExtra("password"));
		JsonObject user = fixture.server.signIn(MOBILE, "secret91");
		JsonObject list = fixture.server.callAs(user, "teacher/checkin/v2/list");
		assertEquals("Sunflower", list.getAsJsonArray("kindergartens").get(0).getAsJsonObject().get("kindergartenname").getAsString());
	}

	@Test
	public void nameAndAreaAreRequired() throws Exception {
		KindergartenSettingAct act = open();
		act.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		assertTrue(ShadowToast.showedToast(act.getString(R.string.kname_is_illegal)));
		SignupFixture.type(act.findViewById(R.id.edit_name), "Sunflower");
		act.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		assertTrue(ShadowToast.showedToast(act.getString(R.string.address_is_illegal)));
		TestServer.settle(1000);
		assertEquals(3022, fixture.server.call("teacher/account/signin", "mobile", MOBILE, "password", "secret91")
				.get("errcode").getAsInt());
	}
}
