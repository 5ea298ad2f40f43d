package com.ralvodor.module.habit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.module.habit.activity.ClassWeeklyReportActivity;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The class weekly report lists the weeks with check-ins and the kindergarten they belong to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassWeeklyReportActivityTest {

	@Rule
	public final HabitFixture fixture = new HabitFixture();

	@Test
	public void thisWeeksReportIsListed() throws Exception {
		fixture.publishFirstHabit("In bed by eight");
		fixture.publishFirstHabit("In bed by eight again");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassWeeklyReportActivity.class)
				.putExtra("checkinid", fixture.checkinId);
		ClassWeeklyReportActivity activity = Robolectric.buildActivity(ClassWeeklyReportActivity.class, intent).setup().get();
		final ListView list = activity.findViewById(R.id.lv_habit);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 1);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sunny Kindergarten", ((TextView) row.findViewById(R.id.tv_kname)).getText().toString());
		assertEquals(activity.getString(R.string.weekly_good_habit_participation_num, "2"),
				((TextView) row.findViewById(R.id.tv_participation_num)).getText().toString());
	}
}
