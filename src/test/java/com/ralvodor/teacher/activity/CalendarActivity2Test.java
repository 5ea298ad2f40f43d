package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The class settings' calendar looks up the class's posts of the day picked on its wheels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarActivity2Test {

	/** Each wait moves the main looper on by this much (the screens post delayed work). */
	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	@Rule
	public final HomeFixture home = new HomeFixture();

	/** The calendar as the class settings open it, for the teacher's class. */
	private CalendarActivity2 openCalendar() {
		CheckinClassBean classInfo = new CheckinClassBean();
		classInfo.checkinid = home.checkinId;
		classInfo.classid = home.classId;
		classInfo.kindergartenid = home.kindergartenId;
		classInfo.classname = "Sunflower Class";
		MoreActivity more = home.start(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
				.putExtra("classInfo", classInfo).putExtra("showDaka", false));
		more.findViewById(R.id.rel_calendar).performClick();
		return home.start(CalendarActivity2.class, Shadows.shadowOf(more).getNextStartedActivity());
	}

	/** The list the query button opens. */
	private Activity query(CalendarActivity2 calendar) {
		com.ralvodor.teacher.Finger.tap(calendar.findViewById(R.id.calendar_query_btn));
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ClassResultListActivity.class.getName(), intent.getComponent().getClassName());
		return home.start(ClassResultListActivity.class, intent);
	}

	@Test
	public void todaysPostsOfTheClass() throws Exception {
		home.post("Pumpkin soup for lunch");
		final Activity list = query(openCalendar());
		TestServer.waitFor(STEP, () -> HomeFixture.shows(list, "Pumpkin soup for lunch"));
	}

	@Test
	public void aDayWithoutPostsShowsTheEmptyNote() throws Exception {
		home.post("Pumpkin soup for lunch");
		CalendarActivity2 calendar = openCalendar();
		antistatic.spinnerwheel.AbstractWheel years = calendar.findViewById(R.id.calendar_wheel_year);
		years.setCurrentItem(years.getCurrentItem() - 1);
		final Activity list = query(calendar);
		final String empty = list.getString(R.string.classsearch_nocontent6);
		TestServer.waitFor(STEP, () -> HomeFixture.shows(list, empty));
		org.junit.Assert.assertFalse(HomeFixture.shows(list, "Pumpkin soup for lunch"));
	}
}
