package com.ralvodor.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as a person would: the manifest's launcher under Robolectric, with the API server
 * stand-in running, a first run (guide), sign-in with a teacher registered through the stand-in, then the
 * home screen. Prints each screen it reaches and the texts it shows. Not part of `mvn test`; run it with
 * `mvn -B -q test -Dtest=ProgramRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramRun {

	static final String MOBILE = "13800000001";
	static final String PASSWORD = "secret123";

	@Test
	public void run() throws Exception {
		try (TestServer server = TestServer.startOnConfiguredPort()) {
			server.register(MOBILE, "Teacher Li", PASSWORD);
			Application app = RuntimeEnvironment.getApplication();
			TestServer.allowWhatTheAppAsks();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = launch(intent);
			for (int step = 0; activity != null && step < 8; step++) {
				settle();
				print(activity);
				act(activity);
				Intent next = next(activity);
				activity = next == null ? null : launch(next);
			}
			closeAll();
		}
	}

	/** What a person does on a screen before it moves on. */
	public static void act(Activity activity) {
		String name = activity.getClass().getSimpleName();
		if (name.contains("Guide") && !name.contains("ClassGuide")) {
			// Swiped to the guide's last page, whose OK button leads on.
			((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
			Finger.tap(activity.findViewById(R.id.btn_ok));
		} else if (name.equals("LoginActivity")) {
			signIn(activity, MOBILE, PASSWORD);
		}
	}

	/** Fills the sign-in page (phone, password), ticks the privacy box and taps the sign-in button. */
	public static void signIn(Activity activity, String mobile, String password) {
		agreeToPrivacy();
		// The pager holds the sign-in page and the register page; only the register page has a picture code.
		ViewGroup pager = activity.findViewById(R.id.viewpager);
		View page = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(com.ralvodor.wallet.R.id.edit_graph_code) == null) {
				page = pager.getChildAt(i);
			}
		}
		View phone = page.findViewById(com.ralvodor.wallet.R.id.edit_phone);
		View pwd = page.findViewById(R.id.edit_pwd);
		((EditText) phone.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText(mobile);
		((EditText) pwd.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText(password);
		CheckBox privacy = activity.findViewById(com.ralvodor.wallet.R.id.check_box);
		if (!privacy.isChecked()) {
			Finger.tap(privacy);
		}
		Finger.tap(page.findViewById(com.ralvodor.wallet.R.id.btn_ok));
	}

	/** Agrees to the privacy terms that the sign-in screen asks for on a fresh install: ticks the dialog's box, then yes. */
	public static void agreeToPrivacy() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_yes) != null) {
			Finger.tap(dialog.findViewById(com.ralvodor.wallet.R.id.check_box));
			Finger.tap(dialog.findViewById(R.id.btn_yes));
		}
	}

	/** The screens launched so far, to be ended by closeAll. */
	private static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> launched = new ArrayList<>();

	@SuppressWarnings("unchecked")
	static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		launched.add(Robolectric.buildActivity(type, intent).setup());
		return launched.get(launched.size() - 1).get();
	}

	/** Ends the launched screens, newest first, as leaving the program does (they stop answering events). */
	static void closeAll() {
		for (int i = launched.size() - 1; i >= 0; i--) {
			launched.get(i).pause().stop().destroy();
		}
		launched.clear();
	}

	/** Lets the main thread's posted work (timers, HTTP answers) run for a second (10 s of the looper's clock). */
	static void settle() throws Exception {
		TestServer.settle(java.time.Duration.ofMillis(250), 1000);
	}

	/** The screen the activity opens next, or null; some of the program's timers count real seconds, so this waits up to 10 s. */
	public static Intent next(Activity activity) throws Exception {
		Intent[] next = new Intent[1];
		long end = System.currentTimeMillis() + 10000;
		TestServer.waitFor(java.time.Duration.ofMillis(250),
				() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || System.currentTimeMillis() >= end);
		return next[0];
	}

	static void print(Activity activity) {
		System.out.println("== screen: " + activity.getClass().getName());
		for (String text : com.ralvodor.module.home.HomeFixture.texts(activity)) {
			System.out.println("   " + text);
		}
	}
}
