package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.Image;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The memories album lists the account's pictures, adds a local photo with its text and date, and deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyMemoryAtyTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000031", "Ms Zhao", "secret31");

	private static ListAdapter rows(BabyMemoryAty activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.list_babymemory)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private void addOnServer(String url, String text, String time) throws Exception {
		teacher.call("teacher/lifetime/rich/add", "url", url, "text", text,
				"time", time, "width", "64", "height", "48");
	}

	private JsonArray onServer() throws Exception {
		return teacher.call("teacher/lifetime/info", "lasttime", "0")
				.getAsJsonArray("list");
	}

	@Test
	public void photoFromThePhoneJoinsTheAlbumWithItsText() throws Exception {
		addOnServer("upload/file/first.jpg", "First day", "1700000000");
		BabyMemoryAty album = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
		waitFor(() -> rows(album).getCount() == 1);

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "garden.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		album.findViewById(R.id.iv_add_photo).performClick();
		ShadowActivity shadow = shadowOf(album);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaSelectActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<Image> chosen = new ArrayList<>();
		chosen.add(new Image("file://" + photo.getAbsolutePath(), true, photo.getAbsolutePath(), photo.getName(), false));
		shadow.receiveResult(pick, 999, new Intent().putExtra("selectImages", chosen));
		Intent add = shadow.getNextStartedActivityForResult().intent;
		assertEquals(BabyLocalAddActivity.class.getName(), add.getComponent().getClassName());

		BabyLocalAddActivity adder = Robolectric.buildActivity(BabyLocalAddActivity.class, add).setup().get();
		((EditText) adder.findViewById(R.id.input)).setText("In the garden");
		adder.findViewById(R.id.right_btn).performClick();
		waitFor(adder::isFinishing);
		ShadowActivity adderShadow = shadowOf(adder);
		assertEquals(999, adderShadow.getResultCode());
		shadow.receiveResult(add, 999, adderShadow.getResultIntent());

		waitFor(() -> rows(album).getCount() == 2);
		JsonArray stored = onServer();
		assertEquals(2, stored.size());
		JsonObject added = null;
		for (int i = 0; i < stored.size(); i++) {
			if ("In the garden".equals(stored.get(i).getAsJsonObject().get("rtext").getAsString())) {
				added = stored.get(i).getAsJsonObject();
			}
		}
		assertTrue(stored.toString(), added != null);
		String url = added.getAsJsonArray("list").get(0).getAsJsonObject().get("thum").getAsString();
		assertTrue(url, url.contains("upload/file/"));
		boolean shown = false;
		for (int i = 0; i < rows(album).getCount(); i++) {
			shown |= "In the garden".equals(((BabyMemoryBean) rows(album).getItem(i)).rtext);
		}
		assertTrue(shown);
	}

	@Test
	public void aPhotoGoneBeforeSavingLeavesSaveUsable() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		BabyLocalAddActivity adder = Robolectric.buildActivity(BabyLocalAddActivity.class, new Intent().putExtra("Image",
				new Image("file://" + photo.getAbsolutePath(), true, photo.getAbsolutePath(), photo.getName(), false))).setup().get();
		assertTrue(photo.delete());
		adder.findViewById(R.id.right_btn).performClick();
		assertTrue(adder.findViewById(R.id.right_btn).isEnabled());
	}

	/** Opens the title's menu (its right button) and taps the row with this text. */
	private static void menu(BabyMemoryAty album, int item) {
		album.findViewById(R.id.right_btn).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(com.ralvodor.wallet.R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (album.getString(item).equals(((android.widget.TextView) row.findViewById(R.id.textView)).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no menu row " + album.getString(item));
	}

	@Test
	public void managedPictureIsDeletedOnTheServer() throws Exception {
		addOnServer("upload/file/a.jpg", "Sports day", "1700000000");
		addOnServer("upload/file/b.jpg", "Painting", "1700100000");
		BabyMemoryAty album = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
		waitFor(() -> rows(album).getCount() == 2);

		menu(album, R.string.babymemory_manage);
		assertEquals(android.view.View.VISIBLE, album.findViewById(R.id.rel_bottom).getVisibility());
		ListView list = album.findViewById(R.id.list_babymemory);
		int painting = "Painting".equals(((BabyMemoryBean) rows(album).getItem(0)).rtext) ? 0 : 1;
		rows(album).getView(painting, null, list).findViewById(R.id.img_edit_tag).performClick();
		android.widget.TextView delete = album.findViewById(R.id.text_delete);
		assertEquals(album.getString(R.string.babymemory_delete, 1), delete.getText().toString());
		com.ralvodor.teacher.Finger.tap(delete);

		waitFor(() -> album.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> rows(album).getCount() == 1);
		assertEquals("Sports day", ((BabyMemoryBean) rows(album).getItem(0)).rtext);
		JsonArray stored = onServer();
		assertEquals(1, stored.size());
		assertEquals("Sports day", stored.get(0).getAsJsonObject().get("rtext").getAsString());
	}

	@Test
	public void afterEveryPictureIsDeletedTheAlbumOpensWithOnesAddedLater() throws Exception {
		addOnServer("upload/file/a.jpg", "Sports day", "1700000000");
		BabyMemoryAty album = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
		waitFor(() -> rows(album).getCount() == 1);
		menu(album, R.string.babymemory_manage);
		rows(album).getView(0, null, album.findViewById(R.id.list_babymemory)).findViewById(R.id.img_edit_tag).performClick();
		com.ralvodor.teacher.Finger.tap(album.findViewById(R.id.text_delete));
		waitFor(() -> album.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));

		addOnServer("upload/file/b.jpg", "Painting", "1700100000");
		BabyMemoryAty again = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
		waitFor(() -> rows(again).getCount() == 1);
		assertEquals("Painting", ((BabyMemoryBean) rows(again).getItem(0)).rtext);
	}

	@Test
	public void eachMemoryShowsItsOwnDate() throws Exception {
		addOnServer("upload/file/a.jpg", "Sports day", "1600000000");
		addOnServer("upload/file/b.jpg", "Painting", "1700000000");
		BabyMemoryAty album = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
		waitFor(() -> rows(album).getCount() == 2);
		java.util.Set<String> dates = new java.util.HashSet<>();
		for (int i = 0; i < 2; i++) {
			android.view.View row = rows(album).getView(i, null, album.findViewById(R.id.list_babymemory));
			dates.add(((android.widget.TextView) row.findViewById(R.id.text_content_time)).getText().toString());
		}
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.CHINESE);
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(day.format(new java.util.Date(1600000000000L)),
				day.format(new java.util.Date(1700000000000L)))), dates);
	}

	@Test
	public void emptyAlbumCannotBeManaged() throws Exception {
		BabyMemoryAty album = Robolectric.buildActivity(BabyMemoryAty.class).setup().get();
		waitFor(() -> album.findViewById(R.id.rel_babymemory_empty).getVisibility() == android.view.View.VISIBLE);
		menu(album, R.string.babymemory_manage);
		assertEquals(album.getString(R.string.babymemory_manage_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(android.view.View.GONE, album.findViewById(R.id.rel_bottom).getVisibility());
	}
}
