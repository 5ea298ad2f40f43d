package com.ralvodor.teacher.activity.information_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** Monitoring on/off and the person the monitor notifies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationMonitoringSettingAtyTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001006");
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fixture.app;
		fixture.call("teacher/inspect/set", "kid", fixture.kindergartenId, "auditOpen", "1");
		SharedPrefs.putBoolean("TO_INFORMATION_STATEMENT" + fixture.kindergartenId + fixture.openid, true);
	}

	/** Opened as the monitored list does, with what the server told it. */
	private InformationMonitoringSettingAty openSettings(int auditOpen) {
		Intent intent = new Intent(app, InformationMonitoringSettingAty.class).putExtra("kid", fixture.kindergartenId)
				.putExtra("auditOpen", auditOpen).putExtra("auditName", "").putExtra("auditMobile", "");
		return Robolectric.buildActivity(InformationMonitoringSettingAty.class, intent).setup().get();
	}

	private InformationMonitoringNotificationModeAty openMode(InformationMonitoringSettingAty settings) {
		settings.findViewById(R.id.item_notification_mode).performClick();
		Intent intent = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(InformationMonitoringNotificationModeAty.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InformationMonitoringNotificationModeAty.class, intent).setup().get();
	}

	private static void fill(InformationMonitoringNotificationModeAty mode, String name, String phone) {
		((EditText) mode.findViewById(R.id.view_username).findViewById(R.id.edit_content)).setText(name);
		((EditText) mode.findViewById(R.id.view_phone).findViewById(R.id.edit_content)).setText(phone);
		mode.findViewById(R.id.btn_commit).performClick();
	}

	private JsonObject serverState() throws Exception {
		return fixture.call("teacher/inspect/list", "kid", fixture.kindergartenId);
	}

	@Test
	public void notificationPersonIsSaved() throws Exception {
		InformationMonitoringSettingAty settings = openSettings(1);
		InformationMonitoringNotificationModeAty mode = openMode(settings);
		fill(mode, "Principal Liu", "13912345678");
		TestServer.waitFor(mode::isFinishing);
		ShadowActivity shadow = Shadows.shadowOf(mode);
		assertEquals(5001, shadow.getResultCode());
		assertEquals("Principal Liu", shadow.getResultIntent().getStringExtra("auditName"));
		JsonObject state = serverState();
		assertEquals("Principal Liu", state.get("auditName").getAsString());
		assertEquals("13912345678", state.get("auditMobile").getAsString());
		assertEquals(1, state.get("auditOpen").getAsInt());
	}

	@Test
	public void emptyNameAndWrongPhoneAreRefused() throws Exception {
		InformationMonitoringNotificationModeAty mode = openMode(openSettings(1));
		fill(mode, "  ", "13912345678");
		assertEquals(app.getString(R.string.information_monitoring_notification_mode_call_error_tip), ShadowToast.getTextOfLatestToast());
		fill(mode, "Principal Liu", "12345");
		assertEquals(app.getString(R.string.invitebyphone_dialog_msg), ShadowToast.getTextOfLatestToast());
		TestServer.settle(500);
		assertFalse(mode.isFinishing());
		assertEquals("", serverState().get("auditName").getAsString());
	}

	@Test
	public void switchingOffClosesMonitoring() throws Exception {
		InformationMonitoringSettingAty settings = openSettings(1);
		((Switch) settings.findViewById(R.id.check_information_monitioring)).setChecked(false);
		TestServer.waitFor(settings::isFinishing);
		assertEquals(5002, Shadows.shadowOf(settings).getResultCode());
		assertEquals(0, serverState().get("auditOpen").getAsInt());
		assertFalse(SharedPrefs.getBoolean("TO_INFORMATION_STATEMENT" + fixture.kindergartenId + fixture.openid, true));
		assertEquals(app.getString(R.string.information_monitoring_close), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerTurnsTheSwitchBack() throws Exception {
		fixture.server.close();
		// Opened while monitoring is off, the screen saves that at once: unreachable, the switch turns back on.
		InformationMonitoringSettingAty settings = openSettings(0);
		Switch monitor = (Switch) settings.findViewById(R.id.check_information_monitioring);
		TestServer.waitFor(monitor::isChecked);
		assertEquals(app.getString(R.string.btnsettingfail), ShadowToast.getTextOfLatestToast());
		// The switch stays on the screen to try again.
		int toasts = ShadowToast.shownToastCount();
		Finger.tap(monitor); // it turns off, and the save fails again at once (the failure may come back before the tap ends)
		TestServer.waitFor(() -> ShadowToast.shownToastCount() > toasts && monitor.isChecked());
		assertFalse(settings.isFinishing());
	}
}
