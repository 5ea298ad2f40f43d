package com.ralvodor.module.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.module.habit.activity.WeeklyReportActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The kindergarten's weekly statistics (opened by the report link) list the week with its classes and people. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeeklyReportActivityTest {

	@Rule
	public final HabitFixture fixture = new HabitFixture();

	@Test
	public void thisWeeksStatisticsAreListed() throws Exception {
		fixture.publishFirstHabit("In bed by eight");
		fixture.publishFirstHabit("In bed by eight again");
		// as AppLinkOptions opens it for ikidsapp://report?id=<kindergarten>
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyReportActivity.class)
				.putExtra("kindergartenid", fixture.kindergartenId);
		ActivityController<WeeklyReportActivity> controller = Robolectric.buildActivity(WeeklyReportActivity.class, intent).setup();
		CusRelativeLayout root = controller.get().findViewById(R.id.rel_parent);
		final ListView list = root.listView;
		final View[] row = new View[1];
		TestServer.waitFor(() -> (row[0] = reportRow(list)) != null);
		assertEquals("Sunny Kindergarten", ((TextView) row[0].findViewById(R.id.tv_kname)).getText().toString());
		assertEquals("1", ((TextView) row[0].findViewById(R.id.tv_class_num)).getText().toString());
		assertEquals("1", ((TextView) row[0].findViewById(R.id.tv_number_of_people)).getText().toString());
		Finger.tap(root.backButton);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	/** The first report row of the list, once there is one. */
	private static View reportRow(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			if (view != null && view.findViewById(R.id.tv_kname) != null) {
				return view;
			}
		}
		return null;
	}
}
