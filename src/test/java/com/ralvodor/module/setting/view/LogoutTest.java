package com.ralvodor.module.setting.view;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.FreshProcess;
import com.ralvodor.teacher.ProgramRun;
import com.ralvodor.teacher.R;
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
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.prefs.SharedPrefs;

/** Settings' "log out" asks first, clears a waiting outbox and opens the login screen signed out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutTest {

	@Rule
	public final SignupFixture fixture = new SignupFixture();

	@Before
	public void setUp() throws Exception {
		fixture.signedIn("13800000051", "MsQian", "secret51");
	}

	private static SettingAty tapLogout() {
		SettingAty settings = Robolectric.buildActivity(SettingAty.class).setup().get();
		settings.findViewById(R.id.rel_login_out).performClick();
		return settings;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void confirmedLogoutOpensTheLoginScreenSignedOut() throws Exception {
		SettingAty settings = tapLogout();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.setting_to_logout), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent login = SignupFixture.next(settings);
		assertEquals("com.ralvodor.module.login.activity.LoginActivity", login.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertEquals("", SharedPrefs.getString("accesstoken", ""));
		assertFalse(SharedPrefs.getBoolean("hasLogin", true));
	}

	/** The first class the home's class drawer lists (those she teaches in her first kindergarten), or null. */
	private static String classInDrawer(Activity home) {
		ExpandableListView drawer = home.findViewById(R.id.slide_class_list);
		if (drawer.getExpandableListAdapter() == null || drawer.getExpandableListAdapter().getGroupCount() == 0) {
			return null;
		}
		ListView classes = drawer.getExpandableListAdapter().getGroupView(0, false, null, drawer).findViewById(R.id.lv_teach_class);
		return ((TextView) classes.getAdapter().getView(0, null, classes).findViewById(R.id.tv_teach_class_name)).getText().toString();
	}

	/**
	 * From the launcher, by finger: a teacher signs out from settings and another, in another
	 * kindergarten, signs in; the old home has closed and the new one shows his own posts at once.
	 */
	@Test
	public void anotherTeacherSigningInSeesHisOwnPostsAtOnce() throws Exception {
		TestServer.allowWhatTheAppAsks();
		fixture.server.register("13800000053", "Mr Zhou", "secret53");
		String kid = fixture.server.callAs(fixture.server.signIn("13800000053", "secret53"), "teacher/kindergarten/create",
				"name", "Moon Kindergarten").get("kindergartenid").getAsString();
		fixture.server.call("stub/class/add", "kindergartenid", kid, "name", "Star Class", "mobile", "13800000051", "roleid", "3");
		fixture.server.register("13800000054", "Mr Sun", "secret54");
		com.google.gson.JsonObject sun = fixture.server.signIn("13800000054", "secret54");
		String sunKid = fixture.server.callAs(sun, "teacher/kindergarten/create", "name", "Sun Kindergarten")
				.get("kindergartenid").getAsString();
		String kites = fixture.server.call("stub/class/add", "kindergartenid", sunKid, "name", "Kite Class", "mobile", "13800000054",
				"roleid", "3").get("checkinid").getAsString();
		fixture.server.callAs(sun, "teacher/timelineadd", "checkinid", kites, "content", "Our kites flew high", "style", "1", "type", "2");
		// signed in before, past the first start's guide
		SharedPrefs.putBoolean("hasLogin", true);
		SharedPrefs.putBoolean("SHOW_APP_GUIDE_FLAG_1", true);
		Application app = RuntimeEnvironment.getApplication();
		Activity splash = SignupFixture.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		ActivityController<Activity> oldHome = SignupFixture.controller(ProgramRun.next(splash));
		waitFor(() -> "Star Class".equals(classInDrawer(oldHome.get())));

		FreshProcess.forgetLastTap();
		Finger.tap(oldHome.get().findViewById(R.id.rel_tab4));
		// (a person's taps are more than the tap guard's 800 ms apart)
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		Finger.tap(oldHome.get().findViewById(R.id.iv_setting));
		Activity settings = SignupFixture.launch(ProgramRun.next(oldHome.get()));
		Finger.tap(settings.findViewById(R.id.rel_login_out));
		Finger.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Activity login = SignupFixture.launch(ProgramRun.next(settings));
		TestServer.settle(300);
		assertTrue(oldHome.get().isFinishing());
		oldHome.pause().stop().destroy();

		ProgramRun.signIn(login, "13800000054", "secret54");
		Activity home = SignupFixture.launch(ProgramRun.next(login));
		waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(home, "Our kites flew high"));
	}

	@Test
	public void waitingOutboxIsNamedAndClearedOnLogout() throws Exception {
		SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, 1);
		SettingAty settings = tapLogout();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(com.ralvodor.wallet.R.string.outbox_hasdata_logout), message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignupFixture.next(settings);
		assertEquals(0, SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, -1));
	}

	@Test
	public void cancelledLogoutKeepsTheTeacherSignedIn() throws Exception {
		SettingAty settings = tapLogout();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.settle(1000);
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(SharedPrefs.getString("accesstoken", "").isEmpty());
	}
}
