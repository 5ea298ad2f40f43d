package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.data.prefs.SharedPrefs;

/** A post whose upload failed waits in the outbox, where it is restarted or cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutBoxActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000082");

	/** The queue's service, ended after each test as its process ends (left running, it would answer a later test's restart). */
	private org.robolectric.android.controller.ServiceController<PublishService> service;

	@org.junit.After
	public void endService() {
		service.destroy();
	}

	@Before
	public void setUp() throws Exception {
		// The upload address answers nothing useful: the first try fails.
		PublishFixture.setUploadAddress(fixture.server.server.url() + "upload-offline");
		ArrayList<com.ralvodor.bean.Image> photos = new ArrayList<>();
		photos.add(new com.ralvodor.bean.Image(PublishFixture.photo("slide.png", 0xffffa500).getPath()));
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PublishInClassActivity.start(caller, fixture.checkinClass(), null, null);
		Intent intent = Shadows.shadowOf(caller).getNextStartedActivity()
				.putExtra("INTENT_SELECT_PUBLISH", "1").putExtra("selectImages", photos);
		PublishInClassActivity publish = fixture.start(PublishInClassActivity.class, intent);
		((EditText) publish.findViewById(R.id.edit_content)).setText("The new slide");
		PublishFixture.pause();
		publish.findViewById(R.id.btn_commit).performClick();
		Intent queued = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(PublishService.class, queued).create().startCommand(0, 1);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + 1, "").contains("\"statu\":-1"));
	}

	@Test
	public void aFailedPostRestartedFromTheOutboxReachesTheClass() throws Exception {
		PublishFixture.setUploadAddress(fixture.server.server.url() + "upload");
		// As the upload notification opens it.
		final OutBoxActivity outbox = Robolectric.buildActivity(OutBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OutBoxActivity.class)).setup().get();
		final ListView list = outbox.findViewById(R.id.act_outbox_listview);
		assertEquals(1, list.getAdapter().getCount());
		Button all = outbox.findViewById(R.id.right_btn);
		assertEquals(outbox.getString(R.string.outbox_all_start), all.getText().toString());
		all.performClick();

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.posts().size() == 1 && list.getAdapter().getCount() == 0);
		assertEquals("The new slide", fixture.posts().get(0).getAsJsonObject().get("content").getAsString());
		assertEquals(1, fixture.posts().get(0).getAsJsonObject().getAsJsonArray("pictures").size());
	}

	@Test
	public void aPostCopiedThenDeletedFromTheOutboxMenuIsNeverSent() throws Exception {
		PublishFixture.setUploadAddress(fixture.server.server.url() + "upload");
		final OutBoxActivity outbox = Robolectric.buildActivity(OutBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OutBoxActivity.class)).setup().get();
		final ListView list = outbox.findViewById(R.id.act_outbox_listview);
		com.ralvodor.teacher.Finger.tap(list.getChildAt(0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS); // the list answers a row's tap once its pressed state has shown
		com.ralvodor.teacher.Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.outbox_itemmenu_copytext));
		assertEquals("The new slide", ((android.content.ClipboardManager) outbox.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
		com.ralvodor.teacher.Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.outbox_itemmenu_cancel));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		com.ralvodor.teacher.Finger.tap(list.getChildAt(0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		PublishFixture.pause(); // a moment passes before the delete
		com.ralvodor.teacher.Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.outbox_itemmenu_del));

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> list.getAdapter().getCount() == 0);
		assertEquals(outbox.getString(R.string.publish_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, -1));
		// Restarting the queue now sends nothing.
		outbox.findViewById(R.id.right_btn).performClick();
		TestServer.settle(1000);
		assertEquals(0, fixture.posts().size());
	}

	@Test
	public void pausingTheRestartedQueueKeepsThePostWaitingUnsent() throws Exception {
		PublishFixture.setUploadAddress(fixture.server.server.url() + "upload");
		final OutBoxActivity outbox = Robolectric.buildActivity(OutBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OutBoxActivity.class)).setup().get();
		final Button all = outbox.findViewById(R.id.right_btn);
		all.performClick();
		assertEquals(outbox.getString(R.string.outbox_all_pause), all.getText().toString());
		all.performClick();
		assertEquals(outbox.getString(R.string.outbox_all_start), all.getText().toString());

		// Well past the queue's own retry delay, the post is still waiting, paused, and the server has none.
		TestServer.settle(java.time.Duration.ofMillis(25), 8000);
		assertEquals(0, fixture.posts().size());
		assertEquals(1, ((ListView) outbox.findViewById(R.id.act_outbox_listview)).getAdapter().getCount());
		assertTrue(SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + 1, "").contains("\"statu\":3"));
	}

	/** The app is closed (its exit stops the queue's service) and opened again: the failed post still waits in the outbox. */
	@Test
	public void theFailedPostOutlivesTheAppsExit() throws Exception {
		service.destroy();
		service = Robolectric.buildService(PublishService.class).create();
		ListView list = Robolectric.buildActivity(OutBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OutBoxActivity.class)).setup().get().findViewById(R.id.act_outbox_listview);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aPhotoPausedOnItsWayAndRestartedGoesUpOnceMoreAndIsSentOnce() throws Exception {
		PublishFixture.setUploadAddress(fixture.server.server.url() + "upload");
		fixture.server.server.uploadGate = new java.util.concurrent.CountDownLatch(1); // the network is slow: uploads wait for their answer
		final OutBoxActivity outbox = Robolectric.buildActivity(OutBoxActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OutBoxActivity.class)).setup().get();
		final ListView list = outbox.findViewById(R.id.act_outbox_listview);
		final Button all = outbox.findViewById(R.id.right_btn);
		com.ralvodor.teacher.Finger.tap(all);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.server.server.uploads.get() == 1);
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(all); // paused while the photo is on its way
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(all); // restarted
		TestServer.settle(java.time.Duration.ofMillis(25), 3000); // its upload is on its way too
		fixture.server.server.uploadGate.countDown();

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.posts().size() > 0);
		TestServer.settle(java.time.Duration.ofMillis(25), 3000);
		assertEquals(2, fixture.server.server.uploads.get());
		assertEquals(1, fixture.posts().size());
		assertEquals(0, list.getAdapter().getCount());
	}
}
