package com.ralvodor.module.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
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
import org.robolectric.annotation.Config;

/** The weekly ranking counts this week's check-ins of each class for one habit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeeklyRankingActivityTest {

	@Rule
	public final HabitFixture fixture = new HabitFixture();

	@Test
	public void rankingShowsTheHabitAndWhoTookPart() throws Exception {
		String templateId = fixture.publishFirstHabit("In bed by eight");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyRankingActivity.class)
				.putExtra("kindergartenid", fixture.kindergartenId)
				.putExtra("templateid", Integer.parseInt(templateId));
		WeeklyRankingActivity activity = Robolectric.buildActivity(WeeklyRankingActivity.class, intent).setup().get();
		final TextView habitName = activity.findViewById(R.id.tv_habit_name);
		TestServer.waitFor(() -> "Early to bed".equals(habitName.getText().toString()));

		CusRelativeLayout root = activity.findViewById(R.id.rel_parent);
		ListView list = root.listView;
		ListAdapter ranks = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, ranks.getCount());
		View row = ranks.getView(0, null, list);
		assertEquals("Sunny Kindergarten", ((TextView) row.findViewById(R.id.tv_class_name)).getText().toString());
		assertEquals("参与1人", ((TextView) row.findViewById(R.id.tv_participate_num)).getText().toString());
		// the empty ranking's message (shown only when nothing ranks) is the empty-list tip, no placeholder
		assertEquals(activity.getString(R.string.empty_view_tip_text), ((TextView) activity.findViewById(R.id.tv_empty_tip)).getText().toString());
		Finger.tap(root.backButton);
		assertTrue(activity.isFinishing());
	}
}
