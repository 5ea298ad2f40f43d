package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.teacher.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guide shown after the open-app reward closes on a tap, or by itself after two seconds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewGuideActivityTest {

	@Test
	public void tapClosesTheGuide() {
		NewGuideActivity activity = Robolectric.buildActivity(NewGuideActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.newguide_bg).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void guideClosesByItself() {
		NewGuideActivity activity = Robolectric.buildActivity(NewGuideActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.isFinishing());
	}
}
