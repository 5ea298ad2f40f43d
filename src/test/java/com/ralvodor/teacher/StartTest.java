package com.ralvodor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start against the API server stand-in, tapped by Finger: the launcher takes a first run to the
 * guide, whose last page's OK opens sign-in, and a signed-in teacher home; sign-in from LoginActivity leads
 * home; a wrong password shows the code's error.
 * Screens are found by the names the manifest gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static final String HOME = "com.ralvodor.fragment.ClassGuideFragmentAty";
	static final String LOGIN = "com.ralvodor.module.login.activity.LoginActivity";
	static final String GUIDE = "com.ralvodor.module.guide.TeacherAppGuideActivity";

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.startOnConfiguredPort();
		// The home screen asks whether the app may manage the device's shared storage.
		TestServer.allowWhatTheAppAsks();
		server.register(ProgramRun.MOBILE, "Teacher Li", ProgramRun.PASSWORD);
	}

	@After
	public void tearDown() {
		ProgramRun.closeAll();
		server.close();
	}

	private static Activity launcher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return ProgramRun.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** The screen the activity opens next, once its timers (some count real seconds) and HTTP answers have run. */
	private static Intent next(Activity activity) throws Exception {
		Intent next = ProgramRun.next(activity);
		assertNotNull(activity.getClass().getSimpleName() + " opened no screen", next);
		return next;
	}

	private static Activity signIn(String password) throws Exception {
		Activity login = ProgramRun.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), LOGIN));
		ProgramRun.settle();
		ProgramRun.signIn(login, ProgramRun.MOBILE, password);
		return login;
	}

	@Test
	public void launcherTakesASignedInTeacherHome() throws Exception {
		Activity guide = ProgramRun.launch(next(launcher()));
		assertEquals(GUIDE, guide.getClass().getName());
		ProgramRun.act(guide);
		Activity login = ProgramRun.launch(next(guide));
		assertEquals(LOGIN, login.getClass().getName());
		ProgramRun.settle();
		ProgramRun.act(login);
		assertEquals(HOME, next(login).getComponent().getClassName());

		Intent home = next(launcher());
		assertEquals(HOME, home.getComponent().getClassName());
		Activity shown = ProgramRun.launch(home);
		ProgramRun.settle();
		// the home screen's class home has loaded: the sign-in screen below it has closed
		assertTrue(login.isFinishing());
		ProgramRun.print(shown);
	}

	/** Signed in as a new teacher, the Mine tab's credits answer (no class yet: no permission) and my profile opens. */
	@Test
	public void aNewTeacherReachesCreditsAndProfile() throws Exception {
		Activity home = ProgramRun.launch(next(signIn(ProgramRun.PASSWORD)));
		FreshProcess.forgetLastTap();
		home.findViewById(R.id.rel_tab4).performClick();
		ProgramRun.settle();
		home.findViewById(R.id.layout_credit).performClick();
		assertEquals(home.getString(R.string.beiliao_point_no_permission), ShadowToast.getTextOfLatestToast());
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.layout_personal).performClick();
		assertEquals("com.ralvodor.teacher.activity.UserSettingAct", ProgramRun.launch(next(home)).getClass().getName());
	}

	@Test
	public void wrongPasswordShowsTheError() throws Exception {
		Activity login = signIn("not-the-password");
		ProgramRun.settle();
		assertTrue(ShadowToast.showedToast("密码错误，请重新输入"));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
