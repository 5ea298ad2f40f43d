package com.ralvodor.livestream.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralvodor.livestream.R;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamingHost;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.livestream.activity.business.LiveStreamingGeneralActivity;
import com.ralvodor.livestream.activity.business.extensionbiz.LiveCreateExtensionView;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamEndActivity;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.IntentUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A teacher names a live broadcast, starts it, streams, and ends it on the end page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamingTeacherActivityTest {

	@Rule
	public final TestServer server = new TestServer();
	private String kindergartenId;

	@Before
	public void setUp() throws Exception {
		server.register("13800000041", "Ms Li", "secret41");
		JsonObject signin = server.signIn("13800000041", "secret41");
		kindergartenId = server.callAs(signin, "teacher/kindergarten/create", "name", "Rainbow Kindergarten").get("kindergartenid").getAsString();
	}

	@Test
	public void createStreamAndEnd() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamingTeacherActivity.class)
				.putExtra("kindergartenid", kindergartenId).putExtra("kindergartenname", "Rainbow Kindergarten")
				.putExtra("classids", "7").putExtra("LIVE_STREAM_CONFIG", new LiveStreamConfig(8, 11, null, null, null, "1"));
		final LiveStreamingTeacherActivity activity = Robolectric.buildActivity(LiveStreamingTeacherActivity.class, intent).setup().get();

		((EditText) activity.findViewById(R.id.et_live_name)).setText("Morning circle");
		activity.findViewById(R.id.btn_start).performClick();
		waitFor(() -> activity.liveStreamData != null && activity.streamPresenter.isLive());

		// The programme exists on the server, live, and the screen streams it.
		LiveStreamCreateBean bean = activity.streamPresenter.getCreateBean();
		assertNotNull(bean);
		assertEquals("Morning circle", bean.data.name);
		JsonObject status = server.call("api/teacher/plus/live/status", "programmeId", bean.data.programmeId);
		assertEquals("Morning circle", status.get("name").getAsString());
		assertFalse(status.get("end").getAsBoolean());
		LiveStreamingHost host = activity.streamingHost;
		waitFor(host::isRecording);

		// A broadcast under 30 seconds ends at once on back: closed on the server, end page next.
		activity.onBackPressed();
		waitFor(activity::isFinishing);
		assertTrue(server.call("api/teacher/plus/live/status", "programmeId", bean.data.programmeId).get("end").getAsBoolean());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveStreamEndActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bean.data.programmeId, ((com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean) next.getSerializableExtra("INTENT_LIVE_STREAM_END")).data.programmeId);
	}

	/** The zoom sampler, ticking every 62 ms while the screen is open, stops with the screen. */
	@Test
	public void aClosedLiveScreenLeavesNoZoomTimerTicking() throws Exception {
		java.util.concurrent.atomic.AtomicInteger ticks = new java.util.concurrent.atomic.AtomicInteger();
		rx.plugins.RxJavaHooks.setOnComputationScheduler(computation -> rx.schedulers.Schedulers.from(tick -> { ticks.incrementAndGet(); tick.run(); }));
		org.robolectric.android.controller.ActivityController<LiveStreamingTeacherActivity> controller;
		try {
			controller = Robolectric.buildActivity(LiveStreamingTeacherActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveStreamingTeacherActivity.class)
					.putExtra("kindergartenid", kindergartenId).putExtra("kindergartenname", "Rainbow Kindergarten").putExtra("classids", "7")).setup();
		} finally {
			rx.plugins.RxJavaHooks.reset();
		}
		waitFor(() -> ticks.get() > 1);
		controller.pause().stop().destroy();
		Thread.sleep(200);
		ticks.set(0);
		Thread.sleep(300);
		assertEquals(0, ticks.get());
	}

	/** A saved hardware encoding (type 1) starts the live screen without its software-encoder flag. */
	@Test
	public void aSavedHardwareEncodingStartsTheHardwareEncoder() throws Exception {
		com.ralvodor.livestream.LiveStreamLauncher.setEncodeCodeType(1);
		com.ralvodor.livestream.LiveStreamLauncher.startLiveStream(RuntimeEnvironment.getApplication(), LiveStreamingTeacherActivity.class,
				kindergartenId, "Rainbow Kindergarten", "7", -1, "Story time", "1");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertFalse(started.getBooleanExtra("LIVE_STREAM_ENCODE_CODE_TYPE", true));
	}

	@Test
	public void aKindergartenLiveLinkStartsTheLiveScreenWithItsProgramme() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		IntentUtils.setLinkHandler(new AppLinkOptions());
		IntentUtils.openUrl(app, "ikidsapp://jiayuanlive?id=" + kindergartenId + "&name=Rainbow&programmeName=Sports%20day");
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(LiveStreamingTeacherActivity.class.getName(), started[0].getComponent().getClassName());
		final LiveStreamingTeacherActivity activity = Robolectric.buildActivity(LiveStreamingTeacherActivity.class, started[0]).setup().get();
		waitFor(() -> activity.streamPresenter.isLive());
		assertEquals("Sports day", activity.liveStreamData.data.name);
	}

	/** All texts a dialog shows. */
	private static String dialogText(android.app.Dialog dialog) {
		StringBuilder text = new StringBuilder();
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
		views.add(dialog.getWindow().getDecorView());
		while (!views.isEmpty()) {
			android.view.View view = views.poll();
			if (view instanceof android.widget.TextView) {
				text.append(((android.widget.TextView) view).getText()).append('|');
			}
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					views.add(((android.view.ViewGroup) view).getChildAt(i));
				}
			}
		}
		return text.toString();
	}

	private LiveStreamingTeacherActivity startLive(String kid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamingTeacherActivity.class)
				.putExtra("kindergartenid", kid).putExtra("kindergartenname", "Rainbow Kindergarten").putExtra("classids", "7");
		LiveStreamingTeacherActivity activity = Robolectric.buildActivity(LiveStreamingTeacherActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_live_name)).setText("Story time");
		activity.findViewById(R.id.btn_start).performClick();
		return activity;
	}

	@Test
	public void refusedCreateOffersOnlyExit() throws Exception {
		final LiveStreamingTeacherActivity activity = startLive("424242");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialogText(dialog).contains(activity.getString(R.string.bm_live_stream_create_tips_error_create)));
		assertEquals(null, activity.liveStreamData);
		dialog.confirmButton.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longBroadcastAsksBeforeEnding() throws Exception {
		final LiveStreamingTeacherActivity activity = startLive(kindergartenId);
		waitFor(() -> activity.streamPresenter.isLive());
		String programmeId = activity.streamPresenter.getCreateBean().data.programmeId;
		activity.streamingHost.setElapsedTime(95 * 1000);

		activity.onBackPressed();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialogText(dialog).contains(activity.getString(R.string.bm_live_stream_exit_confirm)));
		dialog.cancelButton.performClick();
		assertFalse(activity.isFinishing());
		assertFalse(server.call("api/teacher/plus/live/status", "programmeId", programmeId).get("end").getAsBoolean());

		activity.onBackPressed();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		waitFor(activity::isFinishing);
		assertTrue(server.call("api/teacher/plus/live/status", "programmeId", programmeId).get("end").getAsBoolean());
	}

	@Test
	public void generalModeReturnsToCreatePageWhenProgrammeEndedElsewhere() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamingGeneralActivity.class)
				.putExtra("kindergartenid", kindergartenId).putExtra("kindergartenname", "Rainbow Kindergarten").putExtra("classids", "7");
		org.robolectric.android.controller.ActivityController<LiveStreamingGeneralActivity> controller =
				Robolectric.buildActivity(LiveStreamingGeneralActivity.class, intent).setup();
		final LiveStreamingGeneralActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.et_live_name)).setText("Garden walk");
		activity.findViewById(R.id.btn_start).performClick();
		// Off Wi-Fi the start waits for the teacher's go-ahead.
		if (ShadowDialog.getLatestDialog() instanceof ConfirmDialog) {
			((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
		}
		waitFor(() -> activity.streamPresenter.isLive());
		String programmeId = activity.streamPresenter.getCreateBean().data.programmeId;
		assertEquals("Garden walk", server.call("api/teacher/plus/live/status", "programmeId", programmeId).get("name").getAsString());

		server.call("api/teacher/plus/live/close", "programmeId", programmeId, "isDelete", "0");
		controller.pause().resume();
		waitFor(() -> activity.liveStreamData == null);
		assertEquals(null, activity.liveStreamData);
		android.view.ViewGroup container = activity.findViewById(R.id.container_streaming);
		assertTrue(container.getChildAt(0) instanceof LiveCreateExtensionView);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cachedProgrammeResumesWithoutCreatePage() throws Exception {
		JsonObject created = server.call("api/teacher/plus/live/programme/add", "name", "Painting hour",
				"kindergartenId", kindergartenId, "classIds", "7", "orientation", "1");
		LiveStreamCreateBean cached = new com.google.gson.Gson().fromJson(created.toString(), LiveStreamCreateBean.class);
		com.ralvodor.livestream.LiveStreamLauncher.startLiveWithBean(RuntimeEnvironment.getApplication(),
				LiveStreamingTeacherActivity.class, cached, new LiveStreamConfig(8, 11, null, null, null, "1"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final LiveStreamingTeacherActivity activity = Robolectric.buildActivity(LiveStreamingTeacherActivity.class, started).setup().get();

		waitFor(() -> activity.streamPresenter.isLive());
		assertEquals(null, activity.findViewById(R.id.et_live_name));
		assertEquals(cached.data.programmeId, activity.liveStreamData.data.programmeId);
	}
}
