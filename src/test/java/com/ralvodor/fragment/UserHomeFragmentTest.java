package com.ralvodor.fragment;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Older profile tab (nothing hosts it, so the test does): my name from the server; its settings row opens settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserHomeFragmentTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000052", "Ms Qian", "secret52");

	@Before
	public void setUp() throws Exception {
		// signed in, as after the app's sign-in
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
	}

	@Test
	public void showsMeAndOpensSettings() throws Exception {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		UserHomeFragment tab = new UserHomeFragment();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		TextView name = tab.getView().findViewById(R.id.tv_username);
		waitFor(() -> "Ms Qian".equals(name.getText().toString()));
		tab.getView().findViewById(R.id.rel_userhome_setting).performClick();
		assertEquals(SettingAty.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
		host.pause().stop().destroy();
	}
}
