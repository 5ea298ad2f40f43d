package com.ralvodor.module.beiliao_point.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The points log and today's tasks opened from the points screen; the exchange history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeiliaoPointDetailActTest {

	private static final String TEACHER = "13800000042";

	@Rule
	public final TeacherFixture teacher = new TeacherFixture(TEACHER, "Ms Zhou", "secret42");

	@Before
	public void setUp() throws Exception {
		teacher.server.call("stub/reward/addTask", "name", "Daily sign-in", "delta", "5", "max_times", "1");
		teacher.server.call("stub/reward/addTask", "name", "Publish a post", "delta", "10", "max_times", "3");
		teacher.server.call("stub/reward/grant", "mobile", TEACHER, "points", "5", "reason", "Daily sign-in");
		teacher.server.call("stub/reward/grant", "mobile", TEACHER, "points", "10", "reason", "Publish a post");
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The header view of the points screen holding this view. */
	private static View header(ListView list, int id) {
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			View view = list.getAdapter().getView(i, null, list).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void theLogAndTodaysTasksOpenFromThePointsScreen() throws Exception {
		BeiliaoPointActivity points = Robolectric.buildActivity(BeiliaoPointActivity.class).setup().get();
		ListView pointList = points.findViewById(R.id.lv_gift);
		waitFor(() -> "15".equals(((TextView) header(pointList, R.id.tv_beimiao_amount)).getText().toString()));

		header(pointList, R.id.tv_beimiao_amount).performClick();
		BeiliaoPointDetailAct log = Robolectric.buildActivity(BeiliaoPointDetailAct.class,
				Shadows.shadowOf(points).getNextStartedActivity()).setup().get();
		assertEquals(log.getString(R.string.beiliao_point_text3, 15), text(log.getWindow().getDecorView(), R.id.tv_point_amount));
		final ListView logList = log.findViewById(R.id.lv_detail);
		waitFor(() -> rows(logList).getCount() == 2);
		assertEquals("Publish a post", text(rows(logList).getView(0, null, logList), R.id.tv_action));

		header(pointList, R.id.tv_beimiao_amount_add).performClick();
		Intent today = Shadows.shadowOf(points).getNextStartedActivity();
		assertEquals(1, today.getIntExtra("showType", -1));
		BeiliaoPointDetailAct tasks = Robolectric.buildActivity(BeiliaoPointDetailAct.class, today).setup().get();
		final ListView taskList = tasks.findViewById(R.id.lv_detail);
		waitFor(() -> rows(taskList).getCount() == 2);
		assertEquals("Daily sign-in", text(rows(taskList).getView(0, null, taskList), R.id.tv_action));
	}

	@Test
	public void theExchangeHistoryListsWhatWasExchanged() throws Exception {
		String productId = teacher.server.call("stub/reward/addProduct", "name", "5 call minutes", "cost", "10", "minutes", "5")
				.get("productId").getAsString();
		teacher.call("teacher/reward/exchange", "productId", productId);
		// as PointPresenter.openExchangeHistory starts it
		ExchangeHistoryActivity history = Robolectric.buildActivity(ExchangeHistoryActivity.class).setup().get();
		final ListView list = history.findViewById(R.id.lv_gift);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("5 call minutes", text(rows(list).getView(0, null, list), R.id.tv_gift_name));
	}

	@Test
	public void noExchangeShowsTheEmptyText() throws Exception {
		ExchangeHistoryActivity history = Robolectric.buildActivity(ExchangeHistoryActivity.class).setup().get();
		final View list = history.findViewById(R.id.lv_gift);
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_history).getVisibility());
	}
}
