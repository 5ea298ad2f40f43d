package com.ralvodor.fragment.tab1;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** The class-home guide (nothing starts it; started directly) shows once, then the habit guide, which a tap closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KindergartenGuideAtyTest {

	@Test
	public void classHomeGuideShowsOnceThenTheHabitGuideClosesOnATap() throws Exception {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KindergartenGuideAty.class).putExtra("teachClassGuid", true);
		ActivityController<KindergartenGuideAty> first = Robolectric.buildActivity(KindergartenGuideAty.class, intent).setup();
		assertNull(first.get().findViewById(R.id.img_chat));
		first.get().findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
		assertNotNull(first.get().findViewById(R.id.img_chat));
		first.pause().stop().destroy();

		ActivityController<KindergartenGuideAty> again = Robolectric.buildActivity(KindergartenGuideAty.class, intent).setup();
		assertNotNull(again.get().findViewById(R.id.img_chat));
		android.view.View habitGuide = again.get().findViewById(R.id.rl_parent);
		// taps close it once it has faded in
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> {
			habitGuide.performClick();
			return again.get().isFinishing();
		});
		assertTrue(SharedPrefs.getBoolean("CLASS_HOME_GOOD_HABIT_GUIDE_HAS_SHOW", false));
		again.pause().stop().destroy();
	}

	@Test
	public void habitGuideHoldsItsTipsOnScreenAndAFingerTapClosesIt() throws Exception {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		SharedPrefs.putBoolean("CLASS_HOME_GUIDE_HAS_SHOW", true);
		KindergartenGuideAty guide = Robolectric.buildActivity(KindergartenGuideAty.class,
				new Intent(RuntimeEnvironment.getApplication(), KindergartenGuideAty.class)).setup().get();
		android.view.View parent = guide.findViewById(R.id.rl_parent);
		int[] at = new int[2];
		parent.getLocationOnScreen(at);
		android.graphics.Rect screen = new android.graphics.Rect(at[0], at[1], at[0] + parent.getWidth(), at[1] + parent.getHeight());
		for (int id : new int[] {R.id.img_chat, R.id.rl_tips}) {
			android.view.View tip = guide.findViewById(id);
			tip.getLocationOnScreen(at);
			assertTrue(tip.getResources().getResourceEntryName(id) + " lies outside rl_parent", screen.contains(at[0], at[1])
					&& screen.contains(new android.graphics.Rect(at[0], at[1], at[0] + tip.getWidth(), at[1] + tip.getHeight())));
		}
		assertNull("no Confirm button shows", guide.findViewById(com.ralvodor.wallet.R.id.btn_ok));
		// a finger on the guide, beside the tips, closes it once it has faded in
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> {
			com.ralvodor.teacher.Finger.tap(parent);
			return guide.isFinishing();
		});
	}

	@Test
	public void chatAndUserHomeGuidesLoadTheirFontsShowTheirWordsAndCloseOnOk() throws Exception {
		for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(com.ralvodor.activity.ChatHomeGuideAty.class, com.ralvodor.activity.UserHomeGuideAty.class)) {
			android.app.Activity guide = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
			com.ralvodor.event.UserHomeGuideEvent named = new com.ralvodor.event.UserHomeGuideEvent();
			named.userName = "Ann";
			com.ralvodor.event.EventBus.post(named);
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			android.widget.TextView words = guide.findViewById(R.id.tv_guide);
			assertTrue(words.isShown() && words.getText().length() > 0);
			android.widget.TextView name = guide.findViewById(R.id.tv_guide_username);
			assertTrue(name == null || "Ann".contentEquals(name.getText()));
			com.ralvodor.teacher.Finger.tap(guide.findViewById(R.id.btn_ok));
			assertTrue(guide.isFinishing());
		}
		assertNotNull(com.ralvodor.view.TextFont.IconFontHolder.getTypeface(RuntimeEnvironment.getApplication()));
	}
}
