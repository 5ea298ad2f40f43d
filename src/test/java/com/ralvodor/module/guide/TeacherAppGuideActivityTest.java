package com.ralvodor.module.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.ProgramRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** The first-run video guide, opened by the splash on a first run; its OK leads a new person to sign in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TeacherAppGuideActivityTest {

	@Test
	public void okOnTheGuideOpensSignIn() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		// as WelcomeActivity opens it
		ActivityController<TeacherAppGuideActivity> controller = Robolectric.buildActivity(TeacherAppGuideActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TeacherAppGuideActivity.class)).setup();
		// the last page's OK, by finger
		ProgramRun.act(controller.get());
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}
}
