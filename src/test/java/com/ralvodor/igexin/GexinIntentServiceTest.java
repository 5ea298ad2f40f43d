package com.ralvodor.igexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.igexin.sdk.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import app.data.prefs.SharedPrefs;

/** A push message is stored and its notification opens the screen its payload names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GexinIntentServiceTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001001");

	private List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) fixture.app.getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(manager).getAllNotifications();
	}

	private static Intent target(Notification notification) {
		return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static String replyPush(String timelineId, String url) {
		return "{\"aps\":{\"alert\":\"Mr Wang replied\",\"data\":\"10|" + "55|" + timelineId + "\",\"notification\":1},"
				+ "\"customMsg\":{\"type\":\"class\",\"url\":\"" + url + "\",\"data\":{\"type\":1,\"createdatetime\":100,"
				+ "\"data\":{\"timelineid\":\"" + timelineId + "\",\"nick\":\"Mr Wang\",\"content\":\"Nice photo\"}}}}";
	}

	@Test
	public void replyPushOpensThePost() throws Exception {
		assertTrue(fixture.push(replyPush("321", "")));
		TestServer.waitFor(() -> !notifications().isEmpty()
				&& PublicMessageCache.getInstance().getClassMessagesPage(fixture.openid, 1).size() == 1);
		Intent intent = target(notifications().get(0));
		assertEquals(ClassChatDetailActivity.class.getName(), intent.getComponent().getClassName());
		CheckinClassBean classInfo = intent.getParcelableExtra("classInfo");
		assertEquals("321", classInfo.timelineid);
		assertEquals("55", classInfo.checkinid);
		assertEquals("Nice photo", PublicMessageCache.getInstance().getClassMessagesPage(fixture.openid, 1).get(0).content);
	}

	@Test
	public void urlOfThePushWinsOverItsType() throws Exception {
		fixture.push(replyPush("322", "http://example.invalid/notice"));
		TestServer.waitFor(() -> !notifications().isEmpty());
		Intent intent = target(notifications().get(0));
		assertEquals("http://example.invalid/notice", intent.getStringExtra("weburl"));
	}

	@Test
	public void signedOutPushIsStoredButNotShown() throws Exception {
		SharedPrefs.putBoolean("hasLogin", false);
		fixture.push(replyPush("323", ""));
		TestServer.waitFor(() -> PublicMessageCache.getInstance().getClassMessagesPage(fixture.openid, 1).size() == 1);
		TestServer.settle(300);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void switchedOffPushReachesNothing() throws Exception {
		PushHelper.turnOff(fixture.app);
		try {
			assertTrue(!fixture.push(replyPush("324", "")));
		} finally {
			PushHelper.turnOn(fixture.app);
		}
	}

	@Test
	public void clientIdIsBoundOnceTheServerAccepts() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10002);
		bundle.putString("clientid", "cid-42");
		new GexinSdkMsgReceiver().onReceive(fixture.app, new Intent().putExtras(bundle));
		TestServer.waitFor(() -> "cid-42".equals(SharedPrefs.getString("deviceid", "")));
		assertEquals("cid-42", fixture.accountSetting("deviceid"));
	}

	@Test
	public void receiverPayloadIsStoredLikeTheService() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putString("taskid", "t1");
		bundle.putString("messageid", "m1");
		bundle.putByteArray("payload", MessagesFixture.messagePayload("community", 11, "77", "Ms Zhao", "Agreed", 5).getBytes("UTF-8"));
		new GexinSdkMsgReceiver().onReceive(fixture.app, new Intent().putExtras(bundle));
		TestServer.waitFor(() -> PublicMessageCache.getInstance().getCommunityMessagesPage(fixture.openid, 1).size() == 1);
		assertTrue(PublicMessageCache.getInstance().getClassMessagesPage(fixture.openid, 1).isEmpty());
	}
}
