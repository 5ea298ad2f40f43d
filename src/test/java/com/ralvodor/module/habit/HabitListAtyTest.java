package com.ralvodor.module.habit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.HabitListAty;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A class's habit list from the server; a started habit opens its info screen, which lists its records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HabitListAtyTest {

	@Rule
	public final HabitFixture fixture = new HabitFixture();

	private HabitListAty open(String checkinId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HabitListAty.class).putExtra("checkinid", checkinId);
		return Robolectric.buildActivity(HabitListAty.class, intent).setup().get();
	}

	@Test
	public void startedHabitOpensItsInfo() throws Exception {
		fixture.publishFirstHabit("In bed by eight");
		HabitListAty activity = open(fixture.checkinId);
		final ListView list = activity.findViewById(R.id.lv_habit);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 3);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Early to bed", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
		row.findViewById(R.id.rel_item).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HabitInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(fixture.checkinId, next.getStringExtra("checkinid"));

		// The info screen lists who kept the habit yesterday (the teacher checked in today only) and its weeks.
		HabitInfoActivity info = Robolectric.buildActivity(HabitInfoActivity.class, next).setup().get();
		ExpandableListView babies = info.findViewById(R.id.elv_habit_info);
		ListView records = info.findViewById(R.id.lv_habit_records);
		TestServer.waitFor(() -> babies.getExpandableListAdapter() != null && records.getAdapter().getCount() == 1);
		View group = babies.getExpandableListAdapter().getGroupView(0, true, null, babies);
		assertEquals(info.getString(R.string.habit_uncompleted_yesterday),
				((TextView) group.findViewById(R.id.textview)).getText().toString());
	}

	@Test
	public void unknownClassShowsTheServersMessage() throws Exception {
		HabitListAty activity = open("999999");
		final TextView tip = activity.findViewById(R.id.tv_empty_tip);
		TestServer.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("班级不存在", tip.getText().toString());
	}
}
