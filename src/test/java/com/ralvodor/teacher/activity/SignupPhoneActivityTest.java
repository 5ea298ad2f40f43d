package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

import app.data.prefs.SharedPrefs;

/** The old phone-check flow, unreached: SignupPhoneActivity for a new number, then SignupVerifyCodeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignupPhoneActivityTest {

	private static final String OLD = "13800000081";
	private static final String NEW = "13900000082";

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	@Before
	public void setUp() throws Exception {
		fixture.signedIn(OLD, "MrChu", "secret81");
	}

	private static SignupPhoneActivity checkNumber(String mobile) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupPhoneActivity.class).putExtra("updatePhone", true);
		SignupPhoneActivity phone = Robolectric.buildActivity(SignupPhoneActivity.class, intent).setup().get();
		((EditText) phone.findViewById(R.id.edit_content)).setText(mobile);
		phone.findViewById(R.id.roundbtn_next).performClick();
		return phone;
	}

	@Test
	public void newNumberIsCheckedSentACodeAndBound() throws Exception {
		SignupPhoneActivity phone = checkNumber(NEW);
		Intent intent = SignupFixture.next(phone);
		assertEquals(SignupVerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(NEW, intent.getStringExtra("phone"));
		assertEquals("10690000001", intent.getStringExtra("SMSCenterNum"));

		SignupVerifyCodeActivity verify = SignupFixture.launch(intent);
		verify.findViewById(R.id.btn_resend).performClick();
		TestServer.waitFor(() -> fixture.server.server.lastSmsCode(NEW) != null);
		((EditText) verify.findViewById(R.id.edit_verify)).setText(fixture.server.server.lastSmsCode(NEW));
		verify.findViewById(R.id.roundbtn_next).performClick();

		TestServer.waitFor(verify::isFinishing);
		assertEquals(999, shadowOf(verify).getResultCode());
		assertEquals(NEW, SharedPrefs.getString("mobile", ""));
		assertEquals(0, fixture.server.signIn(NEW, "secret81").get("errcode").getAsInt());
		// The phone screen hears 999 and hands the new number back as 1003.
		shadowOf(phone).receiveResult(intent, 999, null);
		assertEquals(1003, shadowOf(phone).getResultCode());
		assertEquals(NEW, shadowOf(phone).getResultIntent().getStringExtra("phone"));
		assertTrue(phone.isFinishing());
	}

	@Test
	public void numberInUseIsTold() throws Exception {
		SignupPhoneActivity phone = checkNumber(OLD);
		TestServer.waitFor(() -> ShadowToast.showedToast(phone.getString(R.string.signupphone_signed)));
		assertNull(shadowOf(phone).getNextStartedActivity());
	}

	@Test
	public void codeMustBeAskedForFirst() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignupVerifyCodeActivity.class)
				.putExtra("phone", NEW).putExtra("updatePhone", true);
		SignupVerifyCodeActivity verify = Robolectric.buildActivity(SignupVerifyCodeActivity.class, intent).setup().get();
		((EditText) verify.findViewById(R.id.edit_verify)).setText("123456");
		verify.findViewById(R.id.roundbtn_next).performClick();
		assertTrue(ShadowToast.showedToast(verify.getString(R.string.verifycode_get_code)));
		TestServer.settle(1000);
		assertEquals(0, fixture.server.signIn(OLD, "secret81").get("errcode").getAsInt());
	}

	@Test
	public void helpLinkOffersToSendTheCodeBySms() throws Exception {
		SignupPhoneActivity phone = checkNumber(NEW);
		SignupVerifyCodeActivity verify = SignupFixture.launch(SignupFixture.next(phone));
		verify.findViewById(R.id.btn_resend).performClick();
		android.widget.TextView tip = verify.findViewById(R.id.phone_number);
		TestServer.waitFor(() -> tip.getVisibility() == android.view.View.VISIBLE);
		android.text.Spanned text = (android.text.Spanned) tip.getText();
		text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(tip);

		Intent intent = SignupFixture.next(verify);
		assertEquals(com.ralvodor.activity.RegSMSVerifyActivity.class.getName(), intent.getComponent().getClassName());
		com.ralvodor.activity.RegSMSVerifyActivity sms = SignupFixture.launch(intent);
		String body = ((android.widget.TextView) sms.findViewById(R.id.regsms_content)).getText().toString();
		assertTrue(body.matches("YZM#\\d\\d[A-Z]{2}"));
		assertEquals("10690000001", ((android.widget.TextView) sms.findViewById(R.id.smscenternum)).getText().toString());
		sms.findViewById(R.id.regsms_btn_send).performClick();
		Intent send = SignupFixture.next(sms);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("smsto:10690000001", send.getData().toString());
		assertEquals(body, send.getStringExtra("sms_body"));
	}
}
