package com.ralvodor.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The home screen offers the day's photos of the teacher as a ready post; send publishes it, close keeps it away for the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineRecommendTest {

	/** Each wait moves the main looper on by this much (the screens post delayed work). */
	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	@Rule
	public final HomeFixture home = new HomeFixture();
	private String picture;

	@Before
	public void setUp() throws Exception {
		TestServer.allowWhatTheAppAsks();
		// A photo the teacher posted today (uploaded first, as the publish queue does).
		// The picture's web address, as the app shows and posts it.
		picture = home.upload("leaves.png", "image/png",
				java.nio.file.Files.readAllBytes(com.ralvodor.teacher.activity.PublishFixture.photo("leaves.png", 0xff8b4513).toPath()));
		home.call("teacher/timelineadd", "checkinid", home.checkinId,
				"content", "Leaf collage", "vipcs", picture, "style", "1", "type", "2");
	}

	private Activity openHome() {
		return home.start(ClassGuideFragmentAty.class, new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class));
	}

	/** The recommendation card, once the home screen shows it. */
	private Dialog card() throws Exception {
		TestServer.waitFor(STEP, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_send) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The posts of the class on the server, with their pictures. */
	private JsonArray posts() throws Exception {
		return home.server.call("stub/timeline/media", "checkinid", home.checkinId).getAsJsonArray("posts");
	}

	@Test
	public void sendPublishesTheDaysPhotosToTheClass() throws Exception {
		openHome();
		Dialog card = card();
		assertEquals("Leaf collage", ((TextView) card.findViewById(com.ralvodor.wallet.R.id.tv_content)).getText().toString());
		card.findViewById(R.id.btn_send).performClick();
		TestServer.waitFor(STEP, () -> posts().size() == 2);
		assertEquals(picture, posts().get(1).getAsJsonObject().getAsJsonArray("pictures").get(0).getAsString());
		assertEquals("Leaf collage", posts().get(1).getAsJsonObject().get("content").getAsString());
		assertTrue(!card.isShowing());
	}

	@Test
	public void closedCardIsNotOfferedAgainThatDay() throws Exception {
		org.robolectric.android.controller.ActivityController<ClassGuideFragmentAty> first = org.robolectric.Robolectric.buildActivity(
				ClassGuideFragmentAty.class, new Intent(RuntimeEnvironment.getApplication(), ClassGuideFragmentAty.class)).setup();
		Dialog card = card();
		card.findViewById(com.ralvodor.wallet.R.id.iv_close).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.timeline_recommend_store), ShadowToast.getTextOfLatestToast());
		assertTrue(!card.isShowing());
		first.pause().stop().destroy();
		ShadowDialog.reset();
		// The app is started again (a new process keeps no class list).
		com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().clearSelection();
		com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance().lastResponse = null;
		final Activity again = openHome();
		TestServer.waitFor(STEP, () -> HomeFixture.shows(again, "Leaf collage"));
		assertTrue(ShadowDialog.getLatestDialog() == null);
		assertEquals(1, posts().size());
	}

	@Test
	public void editOpensThePublishScreenWithTheSuggestionWhichIsPublished() throws Exception {
		Activity host = openHome();
		Dialog card = card();
		card.findViewById(R.id.btn_edit).performClick();
		Intent edit = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
		assertEquals(com.ralvodor.teacher.activity.PublishInClassActivity.class.getName(), edit.getComponent().getClassName());
		Activity publish = home.start(com.ralvodor.teacher.activity.PublishInClassActivity.class, edit);
		assertEquals("Leaf collage", ((TextView) publish.findViewById(R.id.edit_content)).getText().toString());
		android.widget.GridView media = publish.findViewById(R.id.gv_media);
		// The add cell, then the day's photo.
		assertEquals(2, media.getAdapter().getCount());
		assertEquals(picture, ((com.ralvodor.bean.Image) media.getAdapter().getItem(1)).path);
		// The photo's cell, as the grid lays it out, shows the photo.
		TestServer.waitFor(STEP, () -> media.getChildCount() == 2
				&& ((android.widget.ImageView) ((android.view.ViewGroup) media.getChildAt(1)).getChildAt(0)).getDrawable() != null);

		// A device with 1 GB free (the publish screen wants 150 MB).
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 262144, 262144, 262144);
		com.ralvodor.teacher.activity.PublishFixture.pause();
		publish.findViewById(R.id.btn_commit).performClick();
		Intent queued = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		org.robolectric.Robolectric.buildService(com.ralvodor.publish.PublishService.class, queued).create().startCommand(0, 1);
		TestServer.waitFor(STEP, () -> posts().size() == 2);
		assertEquals("Leaf collage", posts().get(1).getAsJsonObject().get("content").getAsString());
		assertEquals(picture, posts().get(1).getAsJsonObject().getAsJsonArray("pictures").get(0).getAsString());
	}

	@Test
	public void theSuggestionOfferedOnThePublishScreenReplacesTypedTextOnlyWhenConfirmed() throws Exception {
		Activity host = openHome();
		card();
		// The day's suggestion was fetched by the home screen; the publish screen opened as the class screens start it offers it.
		com.ralvodor.bean.CheckinClassBean sunflowers = new com.ralvodor.bean.CheckinClassBean();
		sunflowers.checkinid = home.checkinId;
		sunflowers.kindergartenid = home.kindergartenId;
		sunflowers.classid = home.classId;
		sunflowers.classname = "Sunflower Class";
		com.ralvodor.teacher.activity.PublishInClassActivity.start(host, sunflowers, null, null);
		Activity publish = home.start(com.ralvodor.teacher.activity.PublishInClassActivity.class,
				org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
		TextView tips = publish.findViewById(R.id.tv_tips);
		TestServer.waitFor(STEP, () -> tips.getVisibility() == android.view.View.VISIBLE);
		TextView content = publish.findViewById(R.id.edit_content);
		content.setText("Our walk");
		android.widget.GridView media = publish.findViewById(R.id.gv_media);

		tips.performClick();
		com.ralvodor.view.dialog.ConfirmDialog confirm = (com.ralvodor.view.dialog.ConfirmDialog) ShadowDialog.getLatestDialog();
		confirm.cancelButton.performClick();
		assertEquals("Our walk", content.getText().toString());
		assertEquals(1, media.getAdapter().getCount());

		tips.performClick();
		confirm.okButton.performClick();
		assertEquals("Leaf collage", content.getText().toString());
		assertEquals(picture, ((com.ralvodor.bean.Image) media.getAdapter().getItem(1)).path);
	}
}
