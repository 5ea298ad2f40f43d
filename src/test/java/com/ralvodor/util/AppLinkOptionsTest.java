package com.ralvodor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import app.data.prefs.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The app's own links (ikidsapp://action?params) open the screen each action names, with its params. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLinkOptionsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		SharedPrefs.init(app);
		// as MyApplication.onCreate does
		IntentUtils.setLinkHandler(new AppLinkOptions());
	}

	private Intent open(String link) {
		IntentUtils.openUrl(app, link);
		return Shadows.shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void linksOpenTheirScreens() {
		Intent notices = open("ikidsapp://manageNotice?kid=12&classId=34&className=Sun");
		assertEquals("com.ralvodor.module.notification.NotificationTabActivity", notices.getComponent().getClassName());
		assertEquals("12", notices.getStringExtra("kid"));
		assertEquals("Sun", notices.getStringExtra("className"));

		Intent report = open("ikidsapp://report?id=56");
		assertEquals("com.ralvodor.module.habit.activity.WeeklyReportActivity", report.getComponent().getClassName());
		assertEquals("56", report.getStringExtra("kindergartenid"));

		Intent web = open("ikidsapp://openURL?url=" + android.net.Uri.encode("https://web.example/page?a=1"));
		assertEquals("com.ralvodor.teacher.activity.webview.WebviewAct", web.getComponent().getClassName());
		assertEquals("https://web.example/page?a=1", web.getStringExtra("weburl"));
	}

	@Test
	public void aCardLinkHandsOnTheKindergartenName() {
		assertEquals("Sunny", open("ikidsapp://eCard?id=7&kname=Sunny").getStringExtra("classNameCard"));
	}

	@Test
	public void webLinksOpenTheLivePlayerAndThePdfScreen() {
		Intent live = open("https://m.exampleapp.example/plus/live/share?programmeId=12&orientation=1");
		assertEquals("com.ralvodor.liveplayer.business.LivePlayerLandscapeActivity", live.getComponent().getClassName());
		assertEquals("12", live.getStringExtra("programmeId"));
		Intent pdf = open("https://files.example/rules.pdf");
		assertEquals("com.ralvodor.teacher.activity.webview.PDFViewTeacherActivity", pdf.getComponent().getClassName());
		assertEquals("https://files.example/rules.pdf", pdf.getStringExtra("INTENT_SHARE_URL"));
	}

	@Test
	public void theMonitorOpensItsStatementUntilItWasAccepted() {
		Intent first = open("ikidsapp://manageMonitor?kid=7");
		assertEquals("com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringStatementAty",
				first.getComponent().getClassName());
		SharedPrefs.putBoolean("TO_INFORMATION_STATEMENT7" + SharedPrefs.getString("openid", ""), true);
		Intent later = open("ikidsapp://manageMonitor?kid=7");
		assertEquals("com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringAty",
				later.getComponent().getClassName());
	}

	@Test
	public void aTopicLinkWithoutIdAndAnUnknownActionOpenNothing() {
		assertNull(IntentUtils.createIntent(app, "ikidsapp://noSuchAction?id=1", false, ""));
		IntentUtils.openUrl(app, "ikidsapp://social");
		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
	}
}
