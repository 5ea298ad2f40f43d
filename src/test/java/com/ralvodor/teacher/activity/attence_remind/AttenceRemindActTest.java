package com.ralvodor.teacher.activity.attence_remind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The class's voice broadcast is switched on through the machine server; a refusal leaves it off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttenceRemindActTest {

	@Rule
	public final TestServer server = new TestServer();
	private Application app;
	private org.robolectric.android.controller.ActivityController<AttenceRemindAct> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private AttenceRemindAct open() throws Exception {
		Intent intent = new Intent(app, AttenceRemindAct.class).putExtra("kid", "7").putExtra("classid", "8");
		controller = Robolectric.buildActivity(AttenceRemindAct.class, intent);
		AttenceRemindAct activity = controller.setup().get();
		idle(activity, R.id.tv_attence_number, app.getString(R.string.attence_number, 0));
		return activity;
	}

	/** Lets the app run until the view shows the expected text or a toast shows, for 5 s at the most. */
	private static void idle(AttenceRemindAct activity, int textId, String expected) throws Exception {
		TextView view = (TextView) activity.findViewById(textId);
		long end = System.currentTimeMillis() + 5000;
		TestServer.waitFor(() -> expected.contentEquals(view.getText()) || ShadowToast.getLatestToast() != null
				|| System.currentTimeMillis() >= end);
	}

	@Test
	public void broadcastIsSwitchedOn() throws Exception {
		server.signedIn("13800000011", "Teacher", "secret1");
		AttenceRemindAct activity = open();
		activity.findViewById(R.id.iv_tts_state).performClick();
		idle(activity, R.id.tv_tts_state, app.getString(R.string.close_tts));
		assertEquals(app.getString(R.string.close_tts), ((TextView) activity.findViewById(R.id.tv_tts_state)).getText().toString());
	}

	@Test
	public void signedOutSwitchIsRefused() throws Exception {
		AttenceRemindAct activity = open();
		activity.findViewById(R.id.iv_tts_state).performClick();
		idle(activity, R.id.tv_tts_state, app.getString(R.string.close_tts));
		assertEquals(app.getString(R.string.fail_to_set_voice_broadcast_flag), ShadowToast.getTextOfLatestToast());
	}

	/** Three check-ins pushed a moment apart are each read out once, in the order they came, and counted 3. */
	@Test
	public void pushedCheckinsAreEachReadOnce() throws Exception {
		server.signedIn("13800000013", "Teacher", "secret1");
		// the push set up as the home screen does
		com.ralvodor.util.AppInitHelper.init(app);
		com.ralvodor.igexin.PublicMessageCache.getInstance().init(app);
		com.ralvodor.igexin.PushHelper.init(app);
		// a subscriber ahead of the screen that is slow with the first check-in: the later ones wait their turn
		Object slow = new Object() {
			public void onEvent(com.ralvodor.event.VoiceBroadcastEvent event) throws InterruptedException {
				Thread.sleep("Tom".equals(event.getPushBean().data.text) ? 300 : 0);
			}
		};
		com.ralvodor.event.EventBus.register(slow);
		try {
			AttenceRemindAct activity = open();
			activity.findViewById(R.id.iv_tts_state).performClick();
			idle(activity, R.id.tv_tts_state, app.getString(R.string.close_tts));
			for (String child : new String[] {"Tom", "Amy", "Leo"}) {
				String push = "{\"customMsg\":{\"url\":\"voicebroadcast\",\"data\":{\"classid\":8,\"text\":\"" + child
						+ "\",\"createdatetime\":\"08:00\",\"cardnum\":\"card-" + child + "\"}}}";
				com.igexin.sdk.PushManager.getInstance().deliverMessage(app,
						new com.igexin.sdk.message.GTTransmitMessage("app", "t" + child, "m" + child, push.getBytes("UTF-8")));
			}
			TestServer.waitFor(java.time.Duration.ofMillis(500), () -> read().size() >= 3);
			TestServer.settle(java.time.Duration.ofMillis(500), 500);
			assertEquals("[Tom, Amy, Leo]", read().toString());
			assertEquals(app.getString(R.string.attence_number, 3), ((TextView) activity.findViewById(R.id.tv_attence_number)).getText().toString());
		} finally {
			com.ralvodor.event.EventBus.unregister(slow);
		}
	}

	/** The children's names the speech engine was given. */
	private static java.util.List<String> read() {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			if (item.msg.matches("speak: (Tom|Amy|Leo)")) {
				names.add(item.msg.substring(7));
			}
		}
		return names;
	}

	/** The card swipes the class's machine recorded are listed; a card swiped twice counts once. */
	@Test
	public void leaveRecordsAreListedAndCountedByCard() throws Exception {
		server.signedIn("13800000012", "Teacher", "secret1");
		server.server.addLeaveRecord("7", "8", "Tom", "card-1");
		server.server.addLeaveRecord("7", "8", "Amy", "card-2");
		server.server.addLeaveRecord("7", "8", "Tom", "card-1");
		Intent intent = new Intent(app, AttenceRemindAct.class).putExtra("kid", "7").putExtra("classid", "8");
		controller = Robolectric.buildActivity(AttenceRemindAct.class, intent);
		AttenceRemindAct activity = controller.setup().visible().get();
		TextView number = (TextView) activity.findViewById(R.id.tv_attence_number);
		TestServer.waitFor(() -> app.getString(R.string.attence_number, 2).contentEquals(number.getText()));
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.lv_remind);
		shadowOf(list).populateItems();
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		org.junit.Assert.assertNotNull(com.ralvodor.stubserver.MessagesFixture.findText(list, "Amy"));
	}
}
