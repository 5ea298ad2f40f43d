package com.ralvodor.module.kuaixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaSelectActivityTest.TestMediaStore;
import com.ralvodor.module.kuaixin.upload.ImageUploadManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.PublishFixture;
import com.ralvodor.util.PublishUtils;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The teacher writes a quick letter of photos and the kindergarten's stages and publishes it to the class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KuaixinEditActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000151");
	private List<java.io.File> photos;

	@Before
	public void setUp() throws Exception {
		photos = TestMediaStore.holding(PublishFixture.photo("garden.png", 0xff2e8b57), PublishFixture.photo("painting.png", 0xffff8c00));
		ImageUploadManager.getInstance().reset();
		// An upload still in flight when an earlier test ended never reports back: start with none running.
		ImageUploadManager.getInstance().cancel();
	}

	@After
	public void tearDown() {
		ImageUploadManager.getInstance().reset();
	}

	@Test
	public void aLetterOfPhotosAndAStageIsPublishedToTheClassAndOfferedForSharing() throws Exception {
		fixture.server.server.addLetterTemplate(fixture.kindergartenId, "Weekly letter", "/stage/outdoor.png");
		Activity caller = fixture.start(Activity.class, null);
		PublishUtils.startPublish(caller, fixture.kindergartenId, fixture.checkinId, "0", "Sunny Kindergarten", "Sunny Kindergarten");
		MediaSelectActivity picker = fixture.start(MediaSelectActivity.class, Shadows.shadowOf(caller).getNextStartedActivity());
		PublishFixture.pickAll(picker, 2);
		Intent edit = Shadows.shadowOf(picker).getNextStartedActivity();
		assertEquals(KuaixinEditActivity.class.getName(), edit.getComponent().getClassName());

		final KuaixinEditActivity letter = fixture.start(KuaixinEditActivity.class, edit);
		RecyclerView rows = letter.findViewById(R.id.recycler_view);
		// The class label, then add button, photo, add button, photo, add button.
		assertEquals(6, rows.getAdapter().getItemCount());
		TestServer.waitFor(() -> ImageUploadManager.getInstance().isQueueEmpty());

		// The first add button offers the kindergarten's stages; the one a finger picks goes in at the top.
		row(rows, 1).findViewById(R.id.tv_activity).performClick();
		RecyclerView stages = letter.findViewById(R.id.rv_stage);
		assertEquals(View.VISIBLE, stages.getVisibility());
		assertEquals(1, stages.getAdapter().getItemCount());
		// The stage's row has room on the screen while its picture loads, and a finger picks it.
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(stages.getChildAt(0));
		assertEquals(8, rows.getAdapter().getItemCount());

		letter.findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(() -> letter.isFinishing());
		Intent share = Shadows.shadowOf(letter).getNextStartedActivity();
		assertEquals(KuaixinShareActivity.class.getName(), share.getComponent().getClassName());
		KuaixinPublishBean published = (KuaixinPublishBean) share.getSerializableExtra("KuaixinPublishBean");
		assertFalse(published.timelineId.isEmpty());
		assertEquals(2, published.imageCount);

		JsonArray posts = fixture.posts();
		assertEquals(1, posts.size());
		JsonArray items = new JsonParser().parse(posts.get(0).getAsJsonObject().get("content").getAsString()).getAsJsonArray();
		assertEquals(3, items.size());
		JsonObject stage = items.get(0).getAsJsonObject();
		assertEquals("title", stage.get("type").getAsString());
		assertEquals("/stage/outdoor.png", stage.get("src").getAsString());
		for (int i = 1; i < 3; i++) {
			JsonObject photo = items.get(i).getAsJsonObject();
			assertEquals("image", photo.get("type").getAsString());
			// The photo the server stored at the address the letter carries.
			assertTrue(fixture.download(photo.get("src").getAsString()).length > 0);
		}
		assertEquals(items.get(1).getAsJsonObject().get("src").getAsString(), published.cover);

		// The share screen offers the letter; closing it ends the writing.
		KuaixinShareActivity sharing = fixture.start(KuaixinShareActivity.class, share);
		assertEquals(letter.getString(R.string.kuaixin_share_title),
				((TextView) sharing.findViewById(R.id.title_bar_center_text)).getText().toString());
		sharing.findViewById(R.id.btn_commit).performClick();
		assertTrue(sharing.isFinishing());
	}

	@Test
	public void theLetterWaitsWhileItsPhotosAreStillUploading() throws Exception {
		// The upload server takes the photo's connection and never answers: the photo is still in the upload queue when the letter is sent.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
			PublishFixture.setUploadAddress("http://127.0.0.1:" + silent.getLocalPort() + "/upload");
			KuaixinEditActivity letter = fixture.start(KuaixinEditActivity.class, letterIntent(1, fixture.checkinId));
			letter.findViewById(R.id.btn_commit).performClick();
			assertEquals(letter.getString(R.string.kuaixin_edit_upload_pending), ShadowToast.getTextOfLatestToast());
			assertFalse(letter.isFinishing());
			assertEquals(0, fixture.posts().size());
		}
		// Closed, the server drops the connection: the upload fails and leaves no task for the next test.
		TestServer.waitFor(() -> ImageUploadManager.getInstance().isQueueEmpty());
	}

	/** A failed upload ends: the queue empties without the photo, and the letter is not published with it. */
	@Test
	public void aFailedUploadLeavesTheQueue() throws Exception {
		PublishFixture.setUploadAddress("http://127.0.0.1:1/upload");
		KuaixinEditActivity letter = fixture.start(KuaixinEditActivity.class, letterIntent(1, fixture.checkinId));
		TestServer.waitFor(() -> ImageUploadManager.getInstance().isQueueEmpty());
		assertNull(ImageUploadManager.getInstance().getUploadedImage(photos.get(0).getPath()));
		letter.findViewById(R.id.btn_commit).performClick();
		assertFalse(letter.isFinishing());
		assertEquals(0, fixture.posts().size());
	}

	@Test
	public void theOnlyPhotoOfALetterCannotBeDeleted() throws Exception {
		KuaixinEditActivity letter = fixture.start(KuaixinEditActivity.class, letterIntent(1, fixture.checkinId));
		RecyclerView rows = letter.findViewById(R.id.recycler_view);
		PublishFixture.pause();
		row(rows, 2).findViewById(R.id.img_del).performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(hasText(dialog.getWindow().getDecorView(), letter.getString(R.string.kuaixin_edit_confirm_delete_last)));
		dialog.okButton.performClick();
		// Still the class label, add button, photo, add button.
		assertEquals(4, rows.getAdapter().getItemCount());
	}

	@Test
	public void aLetterToAClassTheTeacherIsNotInIsRefused() throws Exception {
		// A place that is not the teacher's.
		String elsewhere = String.valueOf(Integer.parseInt(fixture.checkinId) + 1000);
		KuaixinEditActivity letter = fixture.start(KuaixinEditActivity.class, letterIntent(1, elsewhere));
		TestServer.waitFor(() -> ImageUploadManager.getInstance().isQueueEmpty());
		letter.findViewById(R.id.btn_commit).performClick();
		// The server's answer is shown and the letter stays open.
		TestServer.waitFor(() -> "你不在这个班级".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(letter.isFinishing());
		assertNull(Shadows.shadowOf(letter).getNextStartedActivity());
		assertEquals(0, fixture.posts().size());
	}

	/** The letter as the picker hands it on: the teacher's class and the first photos picked. */
	private Intent letterIntent(int count, String checkinIds) {
		ArrayList<Image> selected = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			selected.add(new Image(photos.get(i).getPath()));
		}
		KuaixinPublishBean bean = KuaixinPublishBean.build(fixture.kindergartenId, checkinIds, "0",
				"Sunny Kindergarten", "Sunny Kindergarten");
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), KuaixinEditActivity.class)
				.putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, bean).putExtra("selectImages", selected);
	}

	/** The row at this position, laid out on a phone-sized screen. */
	private static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
