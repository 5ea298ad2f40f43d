package com.ralvodor.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** H10: the home screen offers the day's photos of the teacher as a ready post; send publishes it, close keeps it away for the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineRecommendTest {

	/** Each wait moves the main looper on by this much (the screens post delayed work). */
	private static final java.time.Duration STEP = java.time.Duration.ofMillis(100);

	private HomeFixture home;
	private String picture;

	@Before
	public void setUp() throws Exception {
		home = new HomeFixture();
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
		org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
		// A photo the teacher posted today (uploaded first, as the publish queue does).
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", "leaves.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[] {1, 2, 3}))
				.build();
		try (Response response = new OkHttpClient().newCall(new Request.Builder().url(home.server.server.url() + "upload").post(body).build()).execute()) {
			picture = new JsonParser().parse(response.body().string()).getAsJsonObject().get("url").getAsString();
		}
		home.server.call("teacher/timelineadd", "accesstoken", home.accesstoken, "openid", home.openid, "checkinid", home.checkinId,
				"content", "Leaf collage", "vipcs", picture, "style", "1", "type", "2");
	}

	@After
	public void tearDown() {
		home.close();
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
}
