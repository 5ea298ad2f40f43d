package com.ralvodor.module.setting.view;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.module.login.SignupFixture;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.ProgramRun;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.teacher.activity.PublishFixture;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.teacher.activity.RemoveAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** The settings screen's rows open their screens; the debug-log switch and the outbox badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingAtyTest {

	private final boolean debugLogBefore = com.ralvodor.util.LogUtil.debugEnabled;

	@org.junit.After
	public void tearDown() {
		// The debug-log switch also sets the process-wide log level; the next test finds it as it was.
		com.ralvodor.util.LogUtil.debugEnabled = debugLogBefore;
		// The program's request set-up, which one test makes, outlives its application: later tests get no sign-out from it.
		com.ralvodor.http.HttpManager.getInstance().setResultCallback(null);
	}

	private static SettingAty open() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingAty.class);
		return Robolectric.buildActivity(SettingAty.class, intent).setup().get();
	}

	private static String next(ShadowActivity shadow) {
		return shadow.getNextStartedActivity().getComponent().getClassName();
	}

	/** Scrolls the settings to the row, as a finger does, and taps it. */
	private static void tapRow(SettingAty activity, int id) {
		View row = activity.findViewById(id);
		row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
		com.ralvodor.teacher.Finger.tap(row);
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingAty activity = open();
		assertEquals(activity.getString(R.string.userhome_setting),
				((TextView) activity.findViewById(R.id.rel_parent).findViewById(R.id.tv_title)).getText().toString());
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.rel_outbox).performClick();
		Intent outbox = shadow.getNextStartedActivity();
		assertEquals(OutBoxActivity.class.getName(), outbox.getComponent().getClassName());
		assertTrue(outbox.getBooleanExtra("isSettingActy", false));
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.rel_black_list));
		assertEquals(ChatBlackListAty.class.getName(), next(shadow));
		activity.findViewById(R.id.rel_feedback).performClick();
		assertEquals(FeedbackAty.class.getName(), next(shadow));
		tapRow(activity, R.id.framePrivacy);
		assertEquals(SetPrivacyActivity.class.getName(), next(shadow));
		activity.findViewById(R.id.rel_remove_account).performClick();
		assertEquals(RemoveAccountActivity.class.getName(), next(shadow));
		tapRow(activity, R.id.frameAbout);
		assertEquals(AboutUsAty.class.getName(), next(shadow));
	}

	/** The rows only the older settings screen looks up are not shown on this one. */
	@Test
	public void olderScreensRowsAreNotShown() {
		SettingAty activity = open();
		for (int id : new int[] {R.id.rel_AboutBeiliao, R.id.rel_clearcache, R.id.rel_SendBox, R.id.rel_Heimingdan}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void newMessageRowOpensItsSettings() {
		SettingAty activity = open();
		activity.findViewById(R.id.rel_tongzhi).performClick();
		assertEquals(NewMsgSettingAty.class.getName(), next(shadowOf(activity)));
	}

	@Test
	public void debugLogSwitchShowsItsStateAfterTheWait() throws Exception {
		SettingAty activity = open();
		View row = activity.findViewById(R.id.rel_debug_log);
		TextView state = row.findViewById(com.ralvodor.wallet.R.id.tv_right);
		assertEquals("已关闭", state.getText().toString());
		row.performClick();
		assertTrue(SharedPrefs.getBoolean("key_debug_log_switch", false));
		assertEquals("已关闭", state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
		assertEquals("已打开", state.getText().toString());
	}

	@Test
	public void failedPostInTheOutboxShowsTheMark() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, 2);
		SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + 1, "{\"statu\":0}");
		SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + 2, "{\"statu\":-1}");
		SettingAty activity = open();
		TextView badge = activity.findViewById(R.id.rel_outbox).findViewById(R.id.tv_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("!", badge.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_circle_dot).getVisibility());
	}

	@Test
	public void clearingTheCacheEmptiesItAndSaysSo() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The image loader, whose cache goes too, is set up at the program's start (MyApplication.initImageLoader).
		new com.ralvodor.teacher.activity.MyApplication().initImageLoader(RuntimeEnvironment.getApplication());
		java.io.File cached = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.bin");
		java.nio.file.Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
		SettingAty activity = open();
		TextView size = activity.findViewById(R.id.rel_clear_cache).findViewById(com.ralvodor.wallet.R.id.tv_right);
		waitFor(() -> "2.0M".equals(size.getText().toString()));

		activity.findViewById(R.id.rel_clear_cache).performClick();
		waitFor(() -> "0.0M".equals(size.getText().toString()));
		assertEquals(activity.getString(R.string.setting_clearcachesuccess), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!cached.exists());
	}

	/**
	 * The outbox is cleared (the teacher logs out with a post waiting) while a video post is going up, and she
	 * signs in again before it would have finished: the outbox stays empty, the server keeps no post and the
	 * video goes up no more.
	 */
	@Test
	public void clearingTheOutboxWhileAVideoGoesUpSendsNothing() throws Exception {
		try (PublishFixture fixture = new PublishFixture("13800000095").start()) {
			try {
				org.robolectric.android.controller.ServiceController<PublishService> service = postGoingUp(fixture, PublishFixture.clip("outing.mp4"));
				logOut();
				Application app = RuntimeEnvironment.getApplication();
				// The clearing stops the queue's service (on a phone, after the clearing's messages are handled).
				assertEquals(PublishService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
				service.destroy();
				// She signs in again (the session a sign-in keeps), and then the network would have carried the video.
				SharedPrefs.putString(com.ralvodor.http.HttpManager.ACCESS_TOKEN_KEY, fixture.accesstoken);
				SharedPrefs.putString(com.ralvodor.http.HttpManager.OPENID_KEY, fixture.openid);
			} finally {
				fixture.server.server.uploadGate.countDown();
			}
			TestServer.settle(2000);
			assertEquals(0, SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, -1));
			assertEquals(0, fixture.posts().size());
			assertEquals(1, fixture.server.server.uploads.get());
		}
	}

	/**
	 * Logging out while a photo post goes up leaves one sign-in screen without the token-invalid tip (the
	 * cancelled post's end reloads the home's feed with no session, and the answer 1004 starts the sign-in screen
	 * again); nothing is posted, and signing in there opens one home screen.
	 */
	@Test
	@Config(application = com.ralvodor.teacher.activity.MyApplication.class)
	public void loggingOutWhileAPhotoGoesUpLeavesOneSignInScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (PublishFixture fixture = new PublishFixture("13800000094").start()) {
			((com.ralvodor.teacher.activity.MyApplication) app).initHttp(); // the program's own request set-up (its 1004 rule), on the fixture's server
			TestServer.allowWhatTheAppAsks();
			fixture.addClass("Sunflower Class"); // (the home loads its feed once the teacher has a class)
			try {
				android.app.Activity home = fixture.start(ClassGuideFragmentAty.class, new Intent(app, ClassGuideFragmentAty.class));
				waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(home, "Sunny Kindergarten")); // its feed loaded
				org.robolectric.android.controller.ServiceController<PublishService> service = postGoingUp(fixture,
						new com.ralvodor.bean.Image(PublishFixture.photo("slide.png", 0xffffa500).getPath()));
				logOut();
				ActivityController<LoginActivity> login = startLogins(null);
				shadowOf(Looper.getMainLooper()).idle(); // the clearing's messages are handled, then its service stops
				service.destroy();
				// The cancelled post's end reloads the home's feed with no session; the answer 1004 starts the sign-in screen again.
				@SuppressWarnings("unchecked")
				ActivityController<LoginActivity>[] top = new ActivityController[] {login};
				waitFor(() -> (top[0] = startLogins(top[0])).get().getIntent().getBooleanExtra("kickoff", false));
				for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
					assertFalse("no token-invalid tip", SignupFixture.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.login_accesstoken_invalid)));
				}
				assertSame("one sign-in screen", login, top[0]);
				ShadowToast.reset();
				ProgramRun.signIn(login.get(), "13800000094", "secret77");
				waitFor(java.time.Duration.ofMillis(100), () -> ShadowToast.showedToast(app.getString(R.string.login_success)));
			} finally {
				fixture.server.server.uploadGate.countDown();
			}
			TestServer.settle(2000);
			assertEquals("one \"Login success\"", 1, ShadowToast.shownToastCount());
			int homes = 0;
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
				homes += ClassGuideFragmentAty.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
			}
			assertEquals("one home screen", 1, homes);
			assertEquals(0, fixture.posts().size());
		}
	}

	/** The teacher posts this to her kindergarten on a slow network (uploads wait for their answer); returns the queue's service once it goes up. */
	private static org.robolectric.android.controller.ServiceController<PublishService> postGoingUp(PublishFixture fixture,
			com.ralvodor.bean.Image picked) throws Exception {
		fixture.server.server.uploadGate = new java.util.concurrent.CountDownLatch(1);
		java.util.ArrayList<com.ralvodor.bean.Image> media = new java.util.ArrayList<>();
		media.add(picked);
		android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		PublishInClassActivity.start(caller, fixture.checkinClass(), null, null);
		PublishInClassActivity publish = fixture.start(PublishInClassActivity.class, shadowOf(caller).getNextStartedActivity()
				.putExtra("INTENT_SELECT_PUBLISH", "1").putExtra("selectImages", media));
		((TextView) publish.findViewById(R.id.edit_content)).setText("Our outing");
		PublishFixture.pause();
		publish.findViewById(R.id.btn_commit).performClick();
		org.robolectric.android.controller.ServiceController<PublishService> service = Robolectric.buildService(PublishService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> fixture.server.server.uploads.get() == 1);
		return service;
	}

	/** Logs out from the settings, confirmed. */
	private static void logOut() {
		SettingAty settings = open();
		Finger.tap(settings.findViewById(R.id.rel_login_out));
		Finger.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Delivers the starts of the sign-in screen made so far, oldest first, as Android does for the launch mode the manifest
	 * declares (Robolectric keeps no activity stack): to the sign-in screen on top (onNewIntent) when singleTop, else to a
	 * new one; returns the sign-in screen on top.
	 */
	private static ActivityController<LoginActivity> startLogins(ActivityController<LoginActivity> top) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		boolean singleTop = app.getPackageManager().getActivityInfo(new ComponentName(app, LoginActivity.class), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		java.util.LinkedList<Intent> started = new java.util.LinkedList<>();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.addFirst(next); // (handed newest first)
		}
		for (Intent start : started) {
			if (LoginActivity.class.getName().equals(start.getComponent().getClassName())) {
				top = top != null && singleTop ? top.newIntent(start) : Robolectric.buildActivity(LoginActivity.class, start).setup();
			}
		}
		return top;
	}
}
