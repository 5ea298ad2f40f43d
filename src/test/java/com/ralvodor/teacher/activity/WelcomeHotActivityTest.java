package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvodor.teacher.TeacherFixture;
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

import app.data.prefs.SharedPrefs;

/**
 * The welcome shown again when the app comes back (nothing starts it): with no ad tapped it closes without opening
 * the guide, sign-in or home; it comes back at most once an hour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WelcomeHotActivityTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000091", "Ms Gao", "secret91");

	@Before
	public void setUp() throws Exception {
		SharedPrefs.putBoolean("SHOW_APP_GUIDE_FLAG_1", true);
	}

	@Test
	public void closesWithoutOpeningAnotherScreen() throws Exception {
		ActivityController<WelcomeHotActivity> controller = Robolectric.buildActivity(WelcomeHotActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WelcomeHotActivity.class)).setup();
		WelcomeHotActivity page = controller.get();
		TestServer.waitFor(java.time.Duration.ofMillis(200), page::isFinishing);
		assertNull(shadowOf(page).getNextStartedActivity());
		controller.pause().stop().destroy();
	}

	@Test
	public void comesBackAtMostOnceAnHour() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A new process whose last welcome was two hours ago.
		java.lang.reflect.Field last = WelcomeHotActivity.class.getDeclaredField("lastAdTime");
		last.setAccessible(true);
		last.set(null, 0L);
		SharedPrefs.putString("com.ralvodor.activity.WelcomeHotActivity.last_ad_time",
				String.valueOf(System.currentTimeMillis() - 2 * 60 * 60 * 1000));
		WelcomeHotActivity.startIfNeed(app);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeHotActivity.class.getName(), started.getComponent().getClassName());
		WelcomeHotActivity.startIfNeed(app);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
