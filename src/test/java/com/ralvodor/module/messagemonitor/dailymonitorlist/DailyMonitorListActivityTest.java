package com.ralvodor.module.messagemonitor.dailymonitorlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The monitored messages of the kindergarten (all, or today's) from bm/api/message/monitor/list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyMonitorListActivityTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001031");
	private ActivityController<DailyMonitorListActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Nothing starts the screen; it is started with the extras its presenter reads. */
	private DailyMonitorListActivity open(int isToday) {
		Intent intent = new Intent(fixture.app, DailyMonitorListActivity.class)
				.putExtra("INTENT_KINDERGARDEN_ID", Integer.parseInt(fixture.kindergartenId))
				.putExtra("INTENT_MONITOR_ISTODAY", isToday);
		controller = Robolectric.buildActivity(DailyMonitorListActivity.class, intent);
		return controller.setup().visible().get();
	}

	@Test
	public void monitoredMessagesAreListed() throws Exception {
		fixture.call("teacher/inspect/keyword/save", "kid", fixture.kindergartenId, "security", "fell");
		fixture.call("stub/timeline/add", "kid", fixture.kindergartenId, "checkinid", fixture.checkinId, "content", "Tom fell in the yard");
		fixture.call("stub/timeline/add", "kid", fixture.kindergartenId, "checkinid", fixture.checkinId, "content", "Sunny day outside");
		DailyMonitorListActivity activity = open(0);
		View root = activity.getWindow().getDecorView();
		TestServer.waitFor(() -> MessagesFixture.findText(root, "来自Sunny Kindergarten") != null);
		assertEquals(fixture.app.getString(R.string.bm_message_monitor_title_all),
				((CusRelativeLayout) activity.findViewById(R.id.rel_parent)).titleText.getText().toString());
		View row = (View) MessagesFixture.findText(root, "来自Sunny Kindergarten").getParent();
		assertEquals("Teacher", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Tom fell in the yard", ((TextView) row.findViewById(R.id.tv_content)).getText().toString().trim());
		assertEquals(View.GONE, row.findViewById(R.id.tv_withdraw).getVisibility());
		assertNull(MessagesFixture.findText(root, "Sunny day outside"));
	}

	@Test
	public void nothingMonitoredTodayShowsTheEmptyTip() throws Exception {
		DailyMonitorListActivity activity = open(1);
		CusRelativeLayout state = (CusRelativeLayout) activity.findViewById(R.id.rel_parent);
		TestServer.waitFor(() -> "暂无相关内容".contentEquals(state.emptyView.getText()));
		assertEquals(fixture.app.getString(R.string.bm_message_monitor_title_daily), state.titleText.getText().toString());
	}

	/** A message the monitor hid is marked withdrawn. */
	@Test
	public void hiddenMessageIsMarkedWithdrawn() throws Exception {
		fixture.call("teacher/inspect/keyword/save", "kid", fixture.kindergartenId, "other", "fee");
		String id = fixture.call("stub/timeline/add", "kid", fixture.kindergartenId, "checkinid", fixture.checkinId,
				"content", "The fee is due").get("timelineid").getAsString();
		fixture.call("teacher/inspect/open", "kid", fixture.kindergartenId, "id", id, "open", "0");
		DailyMonitorListActivity activity = open(0);
		View root = activity.getWindow().getDecorView();
		TestServer.waitFor(() -> MessagesFixture.findText(root, "来自Sunny Kindergarten") != null);
		View row = (View) MessagesFixture.findText(root, "来自Sunny Kindergarten").getParent();
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_withdraw).getVisibility());
	}
}
