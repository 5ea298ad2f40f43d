package com.ralvodor.bigimage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.PublishFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;

/** Pictures open full screen at the one tapped and page through; one opened from the memories is deleted there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BigImageActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000087");

	@Test
	public void thePostsPicturesOpenAtTheTappedOneAndPageThrough() throws Exception {
		ArrayList<String> pics = new ArrayList<>();
		for (String name : new String[] {"kite.png", "picnic.png", "song.png"}) {
			byte[] bytes = Files.readAllBytes(PublishFixture.photo(name, 0xff336699).toPath());
			pics.add(fixture.upload(name, "image/png", bytes));
		}
		// As the class feed opens a post's second picture (ClassChatMediaHelper.openBigImage).
		Bundle bundle = new Bundle();
		bundle.putSerializable("pics", pics);
		bundle.putInt("position", 1);
		bundle.putString("unique_id", "3001");
		bundle.putString("content", "Kite day");
		bundle.putBoolean("ishuati", false);
		bundle.putString("rid", "3001");
		bundle.putBoolean("isClassChatList", true);
		BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class).putExtras(bundle)).setup().get();
		TextView title = activity.findViewById(R.id.txt_title);
		ViewPager pager = activity.findViewById(R.id.hackyViewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> "3/3".contentEquals(title.getText()));
		pager.setCurrentItem(0);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> "1/3".contentEquals(title.getText()));
	}

	private com.google.gson.JsonArray memories() throws Exception {
		return fixture.call("teacher/lifetime/info", "lasttime", "0").getAsJsonArray("list");
	}

	@Test
	public void aPictureOpenedFromTheMemoriesIsDeletedThere() throws Exception {
		for (String text : new String[] {"Sports day", "Painting"}) {
			fixture.call("teacher/lifetime/rich/add",
					"url", "upload/file/" + text.charAt(0) + ".jpg", "text", text, "time", "1700000000", "width", "64", "height", "48");
		}
		org.robolectric.android.controller.ActivityController<com.ralvodor.teacher.activity.BabyMemoryAty> albumController =
				Robolectric.buildActivity(com.ralvodor.teacher.activity.BabyMemoryAty.class).setup();
		com.ralvodor.teacher.activity.BabyMemoryAty album = albumController.get();
		android.widget.ListView list = album.findViewById(R.id.list_babymemory);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> row(list, "Painting") >= 0);
		int painting = row(list, "Painting");
		list.getAdapter().getView(painting, null, list).findViewById(R.id.img_item).performClick();
		Intent open = org.robolectric.Shadows.shadowOf(album).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), open.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<BigImageActivity> controller = Robolectric.buildActivity(BigImageActivity.class, open).setup();
		BigImageActivity activity = controller.get();
		activity.findViewById(R.id.btn_top_more).performClick();
		com.ralvodor.stubserver.MessagesFixture.tapInLatestDialog(activity.getString(com.ralvodor.wallet.R.string.delete));

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> activity.getString(com.ralvodor.wallet.R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.hackyViewPager)).getAdapter().getCount());
		com.google.gson.JsonArray stored = memories();
		assertEquals(1, stored.size());
		assertEquals("Sports day", stored.get(0).getAsJsonObject().get("rtext").getAsString());
		controller.pause().stop().destroy();
		albumController.pause().stop().destroy();
	}

	@Test
	public void deletingTheMiddleMemoryShowsTheNextOne() throws Exception {
		for (String text : new String[] {"Sports day", "Painting", "Singing"}) {
			fixture.call("teacher/lifetime/rich/add",
					"url", "upload/file/" + text.charAt(0) + ".jpg", "text", text, "time", "1700000000", "width", "64", "height", "48");
		}
		org.robolectric.android.controller.ActivityController<com.ralvodor.teacher.activity.BabyMemoryAty> albumController =
				Robolectric.buildActivity(com.ralvodor.teacher.activity.BabyMemoryAty.class).setup();
		android.widget.ListView list = albumController.get().findViewById(R.id.list_babymemory);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> row(list, "Painting") >= 0);
		list.getAdapter().getView(row(list, "Painting"), null, list).findViewById(R.id.img_item).performClick();
		org.robolectric.android.controller.ActivityController<BigImageActivity> controller = Robolectric.buildActivity(BigImageActivity.class,
				org.robolectric.Shadows.shadowOf(albumController.get()).getNextStartedActivity()).setup();
		BigImageActivity activity = controller.get();
		ViewPager pager = activity.findViewById(R.id.hackyViewPager);
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.btn_top_more).performClick();
		com.ralvodor.stubserver.MessagesFixture.tapInLatestDialog(activity.getString(com.ralvodor.wallet.R.string.delete));
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> pager.getAdapter().getCount() == 2);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> "2/2".contentEquals(((TextView) activity.findViewById(R.id.txt_title)).getText()));
		assertEquals(1, pager.getCurrentItem());
		controller.pause().stop().destroy();
		albumController.pause().stop().destroy();
	}

	/** A post of the teacher with one picture; answers {post id, picture address}. */
	private String[] postWithPicture() throws Exception {
		byte[] bytes = Files.readAllBytes(PublishFixture.photo("swing.png", 0xff993366).toPath());
		String pic = fixture.upload("swing.png", "image/png", bytes);
		String postId = fixture.call("teacher/timelineadd",
				"checkinid", fixture.checkinId, "content", "On the swings", "vipcs", pic, "style", "1", "type", "2").get("uniqueId").getAsString();
		return new String[] {postId, pic};
	}

	/** Opens the post's one picture as its detail does (ClassChatDetailActivity), and taps add once the picture shows. */
	private org.robolectric.android.controller.ActivityController<BigImageActivity> openAndAdd(String postId, String pic) throws Exception {
		ArrayList<String> pics = new ArrayList<>();
		pics.add(pic);
		Bundle bundle = new Bundle();
		bundle.putSerializable("pics", pics);
		bundle.putInt("position", 0);
		bundle.putString("unique_id", postId);
		bundle.putString("content", "On the swings");
		bundle.putBoolean("ishuati", false);
		bundle.putString("rid", postId);
		bundle.putBoolean("isClassChatList", true);
		org.robolectric.android.controller.ActivityController<BigImageActivity> controller = Robolectric.buildActivity(BigImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class).putExtras(bundle)).setup();
		com.bm.library.photoview.PhotoView photo = controller.get().findViewById(R.id.imgPicture);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
		android.view.View add = controller.get().findViewById(R.id.text_add_btn);
		TestServer.waitFor(java.time.Duration.ofMillis(25), add::isShown); // the bottom bar slides in
		org.junit.Assert.assertEquals(controller.get().getString(R.string.bigimage_add), // its word, beside its icon
				((android.widget.TextView) ((android.view.ViewGroup) add).getChildAt(1)).getText().toString());
		com.ralvodor.teacher.Finger.tapBesidePopup(); // the first-time tip
		com.ralvodor.teacher.Finger.tap(add);
		return controller;
	}

	@Test
	public void aPostsPictureIsAddedToTheMemories() throws Exception {
		// Signed in, as the sign-in screen leaves the app.
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", true);
		String[] post = postWithPicture();
		org.robolectric.android.controller.ActivityController<BigImageActivity> controller = openAndAdd(post[0], post[1]);

		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> controller.get().getString(R.string.bigimage_addpic_success).equals(ShadowToast.getTextOfLatestToast()));
		com.google.gson.JsonArray stored = memories();
		assertEquals(1, stored.size());
		assertEquals("On the swings", stored.get(0).getAsJsonObject().get("rtext").getAsString());
		assertEquals(post[1], stored.get(0).getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("thum").getAsString());
		controller.pause().stop().destroy();
	}

	@Test
	public void signedOutTheAddOpensSignInAndKeepsNothing() throws Exception {
		app.data.prefs.SharedPrefs.putBoolean("hasLogin", false);
		String[] post = postWithPicture();
		org.robolectric.android.controller.ActivityController<BigImageActivity> controller = openAndAdd(post[0], post[1]);

		Intent next = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(com.ralvodor.module.login.activity.LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, memories().size());
		controller.pause().stop().destroy();
	}

	/** The position of the album's row with this text, -1 while it is not listed. */
	private static int row(android.widget.ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof com.ralvodor.bean.BabyMemoryBean && text.equals(((com.ralvodor.bean.BabyMemoryBean) row).rtext)) {
				return i;
			}
		}
		return -1;
	}
}
