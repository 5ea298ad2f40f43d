package com.ralvodor.teacher.activity.information_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The posts of the kindergarten that hold a monitored keyword, their counts, and hiding one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationMonitoringAtyTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001005");
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fixture.app;
		fixture.call("teacher/inspect/keyword/save", "kid", fixture.kindergartenId, "security", "fell", "other", "fee");
		fixture.call("stub/timeline/add", "kid", fixture.kindergartenId, "checkinid", fixture.checkinId, "content", "Tom fell in the yard");
		fixture.call("stub/timeline/add", "kid", fixture.kindergartenId, "checkinid", fixture.checkinId, "content", "Sunny day outside");
	}

	/** Opened as the service grid does once the teacher has opted in. */
	private InformationMonitoringAty open(int auditOpen) {
		Intent intent = new Intent(app, InformationMonitoringAty.class).putExtra("kid", fixture.kindergartenId)
				.putExtra("INFORMATION_MONITORING_AUDITOPEN", auditOpen);
		return Robolectric.buildActivity(InformationMonitoringAty.class, intent).setup().get();
	}

	private static View shown(InformationMonitoringAty activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.lv);
		Shadows.shadowOf(list).populateItems();
		return MessagesFixture.findText(list, text);
	}

	private static String text(InformationMonitoringAty activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void monitoredPostsAreListedCountedAndHidden() throws Exception {
		fixture.call("teacher/inspect/set", "kid", fixture.kindergartenId, "auditOpen", "1");
		InformationMonitoringAty activity = open(1);
		TestServer.waitFor(() -> shown(activity, "Tom fell in the yard") != null);
		assertNull(shown(activity, "Sunny day outside"));
		assertEquals("1", text(activity, R.id.tv_audit_msg_value));
		assertEquals("0", text(activity, R.id.tv_hide_msg_value));

		View row = shown(activity, "Tom fell in the yard");
		while (row.getId() != R.id.timeline_item) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.btn_manager).performClick();
		MessagesFixture.tapInLatestDialog(app.getString(R.string.information_hide));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		TestServer.waitFor(() -> fixture.call("teacher/inspect/list", "kid", fixture.kindergartenId)
				.getAsJsonObject("statistic").get("hide_today").getAsString().equals("1"));
		JsonObject item = fixture.call("teacher/inspect/list", "kid", fixture.kindergartenId).getAsJsonArray("data")
				.get(0).getAsJsonObject();
		assertEquals(2, item.getAsJsonObject("timeline").get("status").getAsInt());
	}

	@Test
	public void countsOpenWithTheListsStatistic() throws Exception {
		fixture.call("teacher/inspect/set", "kid", fixture.kindergartenId, "auditOpen", "1");
		InformationMonitoringAty activity = open(1);
		TestServer.waitFor(() -> "1".equals(text(activity, R.id.tv_audit_msg_value)));
		activity.findViewById(R.id.tv_audit_msg).performClick();
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(InformationMonitoringCountAty.class.getName(), intent.getComponent().getClassName());
		InformationMonitoringCountAty count = Robolectric.buildActivity(InformationMonitoringCountAty.class, intent).setup().get();
		assertEquals("1", ((TextView) count.findViewById(R.id.item_1).findViewById(R.id.tv_item1_value)).getText().toString());
		assertEquals("1", ((TextView) count.findViewById(R.id.item_2).findViewById(R.id.tv_item1_value)).getText().toString());
		assertEquals("0", ((TextView) count.findViewById(R.id.item_3).findViewById(R.id.tv_item1_value)).getText().toString());
	}

	@Test
	public void switchedOffMonitoringShowsNothing() throws Exception {
		InformationMonitoringAty activity = open(0);
		TestServer.settle(1500);
		assertNull(shown(activity, "Tom fell in the yard"));
		activity.findViewById(R.id.tv_audit_msg).performClick();
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		// The settings open once the server has told the state.
		activity.findViewById(R.id.btn_commit).performClick();
		Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
		assertNotNull(settings);
		assertEquals(0, settings.getIntExtra("auditOpen", -1));
	}
}
