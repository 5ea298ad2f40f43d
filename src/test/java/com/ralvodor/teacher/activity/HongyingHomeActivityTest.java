package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.setting.view.AboutBeiliaoAty;
import com.ralvodor.teacher.FreshProcess;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** A super-league teacher's home is the league's web page, whose settings lead to the phone and password pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HongyingHomeActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	@Before
	public void setUp() throws Exception {
		// Each test is a fresh start of the program; the screens' double-tap guard is process-wide and
		// counts on the test clock, which starts again with every test.
		FreshProcess.forgetLastTap();
		TestServer.allowWhatTheAppAsks();
		server.signedIn("13800000061", "Ms Qian", "secret61");
		SharedPrefs.putString("mobile", "13800000061");
	}

	@After
	public void tearDown() {
		FreshProcess.forgetLastTap();
	}

	private static Intent openHome() {
		Intent home = new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class).putExtra("Class", "ClassHome");
		org.robolectric.android.controller.ActivityController<ClassGuideFragmentAty> controller = Robolectric.buildActivity(ClassGuideFragmentAty.class, home).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		controller.pause().stop().destroy();
		return next;
	}

	@Test
	public void leagueHomeLeadsToItsSettingsAndPassword() throws Exception {
		// The server's staff put the teacher in a league; signing in keeps it (LoginPresenter) and leads home.
		String tv = server.server.url() + "league/tv?token=t61";
		server.server.putInLeague("13800000061", 7, tv);
		com.ralvodor.module.login.activity.LoginActivity login = com.ralvodor.module.login.SignupFixture.launch(
				new Intent(RuntimeEnvironment.getApplication(), com.ralvodor.module.login.activity.LoginActivity.class));
		com.ralvodor.teacher.ProgramRun.signIn(login, "13800000061", "secret61");
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> shadowOf(login).getNextStartedActivity() != null);
		Intent started = openHome();
		assertEquals(HongyingHomeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(tv, started.getStringExtra("weburl"));

		HongyingHomeActivity league = Robolectric.buildActivity(HongyingHomeActivity.class, started).setup().get();
		TextView settings = league.findViewById(R.id.webview_right);
		assertEquals("设置", settings.getText().toString());
		settings.performClick();
		Intent next = shadowOf(league).getNextStartedActivity();
		assertEquals(HongyingSettingActivity.class.getName(), next.getComponent().getClassName());

		HongyingSettingActivity setting = Robolectric.buildActivity(HongyingSettingActivity.class, next).setup().get();
		assertEquals("13800000061",
				((TextView) setting.findViewById(R.id.rel_phone).findViewById(R.id.tv_right)).getText().toString());
		assertEquals(setting.getString(R.string.hongying_setting_mobile),
				((TextView) setting.findViewById(R.id.rel_phone).findViewById(R.id.tv_item)).getText().toString());
		setting.findViewById(R.id.rel_phone).performClick();
		next = shadowOf(setting).getNextStartedActivity();
		assertEquals(HongyingSetpwdActivity.class.getName(), next.getComponent().getClassName());

		HongyingSetpwdActivity pwd = Robolectric.buildActivity(HongyingSetpwdActivity.class, next).setup().get();
		// A person reads the new page before tapping again (the pages ignore taps closer than 800 ms).
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		pwd.findViewById(R.id.rel_password).performClick();
		Intent change = shadowOf(pwd).getNextStartedActivity();
		assertEquals(SettingChangePasswordActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(pwd.getString(R.string.back), change.getStringExtra("backString"));
	}

	@Test
	public void teacherWithoutALeagueStaysOnTheClassHome() throws Exception {
		HongyingHomeActivity.presenter.setLeague(0, "");
		Intent started = openHome();
		assertTrue(started == null || !HongyingHomeActivity.class.getName().equals(started.getComponent().getClassName()));
	}

	@Test
	public void aboutRowOpensAboutWithAnEmptyBackLabel() throws Exception {
		HongyingSettingActivity setting = Robolectric.buildActivity(HongyingSettingActivity.class).setup().get();
		setting.findViewById(R.id.rel_about_beiliao).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutBeiliaoAty.class.getName(), about.getComponent().getClassName());
		assertEquals("", about.getStringExtra("backText"));
	}
}
