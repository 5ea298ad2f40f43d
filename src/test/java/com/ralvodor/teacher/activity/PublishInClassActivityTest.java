package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A teacher publishes a post to the class from PublishInClassActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishInClassActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000081");

	private Intent startIntent() {
		// As the class screens start it: PublishInClassActivity.start(context, checkinClass, null, null).
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PublishInClassActivity.start(caller, fixture.checkinClass(), null, null);
		return Shadows.shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void aTextPostReachesTheClassOnTheServer() throws Exception {
		final PublishInClassActivity activity = Robolectric.buildActivity(PublishInClassActivity.class, startIntent()).setup().windowFocusChanged(true).get();
		// With the window the screen asks for the class's topic tags; there are none, so their row goes.
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> !activity.findViewById(R.id.rv_topics).isShown());
		((EditText) activity.findViewById(R.id.edit_content)).setText("We planted sunflowers today");
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.btn_commit));

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> activity.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1013, Shadows.shadowOf(activity).getResultCode());
		JsonObject post = fixture.posts().get(0).getAsJsonObject();
		assertEquals("We planted sunflowers today", post.get("content").getAsString());
	}

	/** The teacher left the class while writing: the server turns the text post down, and the screen says so and stays. */
	@Test
	public void aTextPostTheServerRejectsKeepsTheScreenOpen() throws Exception {
		fixture.checkinId = fixture.addClass("Sunflowers");
		final PublishInClassActivity activity = fixture.start(PublishInClassActivity.class, startIntent());
		fixture.call("teacher/checkin/class/logout", "checkinid", fixture.checkinId);
		((EditText) activity.findViewById(R.id.edit_content)).setText("We planted sunflowers today");
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.btn_commit));

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.publish_defaulterror), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void aPhotoPostIsQueuedThenUploadedByThePublishService() throws Exception {
		java.util.ArrayList<com.ralvodor.bean.Image> photos = new java.util.ArrayList<>();
		photos.add(new com.ralvodor.bean.Image(PublishFixture.photo("garden.png", 0xff2e8b57).getPath()));
		// As the media picker hands its selection on to the publish screen.
		Intent intent = startIntent().putExtra("INTENT_SELECT_PUBLISH", "1").putExtra("selectImages", photos);
		final PublishInClassActivity activity = fixture.start(PublishInClassActivity.class, intent);
		((EditText) activity.findViewById(R.id.edit_content)).setText("Our garden");
		PublishFixture.pause();
		activity.findViewById(R.id.btn_commit).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(1013, Shadows.shadowOf(activity).getResultCode());
		Intent queued = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(com.ralvodor.publish.PublishService.class.getName(), queued.getComponent().getClassName());
		Robolectric.buildService(com.ralvodor.publish.PublishService.class, queued).create().startCommand(0, 1);

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.posts().size() == 1);
		JsonObject post = fixture.posts().get(0).getAsJsonObject();
		assertEquals("Our garden", post.get("content").getAsString());
		assertEquals(1, post.getAsJsonArray("pictures").size());
		assertTrue(fixture.download(post.getAsJsonArray("pictures").get(0).getAsString()).length > 0);
	}

	/** A video post paused in the outbox while its upload runs, then restarted, goes up once more and is sent once. */
	@Test
	public void aVideoPausedOnItsWayAndRestartedGoesUpOnceMoreAndIsSentOnce() throws Exception {
		com.ralvodor.bean.Image video = PublishFixture.clip("picnic.mp4");
		fixture.server.server.uploadGate = new java.util.concurrent.CountDownLatch(1); // the network is slow: uploads wait for their answer
		final PublishInClassActivity activity = fixture.start(PublishInClassActivity.class, startIntent()
				.putExtra("INTENT_SELECT_PUBLISH", "1").putExtra("selectImages", new java.util.ArrayList<>(java.util.Collections.singletonList(video))));
		((EditText) activity.findViewById(R.id.edit_content)).setText("Our picnic");
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.btn_commit));
		org.robolectric.android.controller.ServiceController<com.ralvodor.publish.PublishService> service = Robolectric.buildService(
				com.ralvodor.publish.PublishService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.server.server.uploads.get() == 1);
		// As the upload notification opens the outbox: pause all while the video is on its way, then start all.
		final OutBoxActivity outbox = Robolectric.buildActivity(OutBoxActivity.class, new Intent(RuntimeEnvironment.getApplication(), OutBoxActivity.class)).setup().get();
		android.view.View all = outbox.findViewById(R.id.right_btn);
		com.ralvodor.teacher.Finger.tap(all);
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(all);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.server.server.uploads.get() >= 2);
		fixture.server.server.uploadGate.countDown();

		final android.widget.ListView list = outbox.findViewById(R.id.act_outbox_listview);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.posts().size() == 1 && list.getAdapter().getCount() == 0);
		TestServer.settle(java.time.Duration.ofMillis(25), 2000);
		assertEquals(2, fixture.server.server.uploads.get()); // the one stopped by the pause, and one after the restart
		assertEquals(1, fixture.posts().size());
		assertTrue(fixture.posts().get(0).getAsJsonObject().get("video").getAsString().startsWith(fixture.server.server.url()));
		service.destroy();
	}

	/** The picture a post was published with is stored at a web address, and the full-screen viewer shows it from there. */
	@Test
	public void aPublishedPhotoShowsInTheViewer() throws Exception {
		java.util.ArrayList<com.ralvodor.bean.Image> photos = new java.util.ArrayList<>();
		photos.add(new com.ralvodor.bean.Image(PublishFixture.photo("slide.png", 0xff2e8b57).getPath()));
		final PublishInClassActivity activity = fixture.start(PublishInClassActivity.class,
				startIntent().putExtra("INTENT_SELECT_PUBLISH", "1").putExtra("selectImages", photos));
		((EditText) activity.findViewById(R.id.edit_content)).setText("Down the slide");
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.btn_commit));
		Robolectric.buildService(com.ralvodor.publish.PublishService.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.posts().size() == 1);
		String picture = fixture.posts().get(0).getAsJsonObject().getAsJsonArray("pictures").get(0).getAsString();
		assertTrue(picture, picture.startsWith(fixture.server.server.url()));

		// As the class feed opens the post's picture (ClassChatMediaHelper.openBigImage).
		java.util.ArrayList<String> pics = new java.util.ArrayList<>(java.util.Collections.singletonList(picture));
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putSerializable("pics", pics);
		bundle.putInt("position", 0);
		com.bm.library.photoview.PhotoView photo = Robolectric.buildActivity(com.ralvodor.bigimage.BigImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), com.ralvodor.bigimage.BigImageActivity.class).putExtras(bundle)).setup().get()
				.findViewById(R.id.imgPicture);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
		// the picture fills the viewer's page (the pager's height), not a strip at its top
		assertEquals(((android.view.View) photo.getParent().getParent()).getHeight(), photo.getHeight());
	}

	/** Back from the offer list with none picked: the screen hides the offer part, its title and text with it. */
	@Test
	public void noOfferPickedShowsNoOfferWords() throws Exception {
		app.data.prefs.SharedPrefs.putInt("MANAGER_ITEM_FEES_STATUS", 1);
		PublishInClassActivity activity = fixture.start(PublishInClassActivity.class, startIntent());
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.tv_secure_recommend));
		com.ralvodor.activity.SecureRecommendActivity offers = fixture.start(com.ralvodor.activity.SecureRecommendActivity.class,
				Shadows.shadowOf(activity).getNextStartedActivity());
		com.ralvodor.teacher.Finger.tap(offers.findViewById(R.id.navi_bar_leftbtn));

		assertTrue(!activity.findViewById(R.id.secure_layout).isShown());
		assertTrue(!activity.findViewById(R.id.tv_secure_title).isShown() && !activity.findViewById(R.id.tv_secure_content).isShown());
	}

	@Test
	public void aTextTooShortWithoutMediaIsNotSent() throws Exception {
		PublishInClassActivity activity = fixture.start(PublishInClassActivity.class, startIntent());
		((EditText) activity.findViewById(R.id.edit_content)).setText("Hi");
		PublishFixture.pause();
		activity.findViewById(R.id.btn_commit).performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.publish_hint_huati_content), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		assertEquals(0, fixture.posts().size());
	}

	@Test
	public void aTopicTagTappedJoinsAPhotoPostAndItsTopic() throws Exception {
		int topic = fixture.server.server.addTopicTag("Spring outing");
		java.util.ArrayList<com.ralvodor.bean.Image> photos = new java.util.ArrayList<>();
		photos.add(new com.ralvodor.bean.Image(PublishFixture.photo("park.png", 0xff2e8b57).getPath()));
		org.robolectric.android.controller.ActivityController<PublishInClassActivity> controller = Robolectric.buildActivity(PublishInClassActivity.class,
				startIntent().putExtra("INTENT_SELECT_PUBLISH", "1").putExtra("selectImages", photos)).setup();
		final PublishInClassActivity activity = controller.get();
		EditText content = activity.findViewById(R.id.edit_content);
		content.setText("We went to the park ");
		content.setSelection(content.length());
		controller.windowFocusChanged(true);
		final android.support.v7.widget.RecyclerView tags = activity.findViewById(R.id.rv_topics);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> tags.getAdapter().getItemCount() == 1);
		PublishFixture.pause();
		assertEquals("#Spring outing#", ((android.widget.TextView) tags.getChildAt(0)).getText().toString());
		assertEquals(activity.getString(R.string.bm_hottopic_publish_tip), ((android.widget.TextView) Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView()).getText().toString());
		com.ralvodor.teacher.Finger.tapBesidePopup(); // the first-time tip
		com.ralvodor.teacher.Finger.tap(tags.getChildAt(0));
		assertEquals("We went to the park #Spring outing#", content.getText().toString());
		// the first tag picked explains topics; its OK closes that
		com.ralvodor.teacher.Finger.tap(((com.ralvodor.view.dialog.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).okButton);
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.btn_commit));

		assertTrue(activity.isFinishing());
		Robolectric.buildService(com.ralvodor.publish.PublishService.class, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.posts().size() == 1);
		JsonObject post = fixture.posts().get(0).getAsJsonObject();
		assertEquals(1, post.getAsJsonArray("pictures").size());
		assertEquals("We went to the park #Spring outing#", post.get("content").getAsString());
		assertEquals(topic, post.get("topicId").getAsInt());
		controller.pause().stop().destroy();
	}
}
