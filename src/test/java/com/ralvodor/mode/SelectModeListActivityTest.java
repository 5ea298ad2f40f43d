package com.ralvodor.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaSelectActivityTest.TestMediaStore;
import com.ralvodor.parseBean.ShowImgParseBean;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.PublishFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The teacher makes a picture from a photo template for the classes chosen, ready to publish. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectModeListActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000152");
	private List<File> photos;
	private byte[] frame;

	@Before
	public void setUp() throws Exception {
		photos = TestMediaStore.holding(PublishFixture.photo("sports-day.png", 0xff4169e1));
		Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xffffc0cb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		frame = png.toByteArray();
		// One photo in a slot of the frame.
		fixture.server.server.addPhotoTemplate("sports-" + System.nanoTime(), 1, 1, 300, 400, frame, new int[]{50, 50, 200, 300});
	}

	@Test
	public void aTemplateIsDownloadedFilledWithAPhotoAndHandedOnToPublish() throws Exception {
		SelectModeListActivity list = fixture.start(SelectModeListActivity.class, classesChosen());
		final LinearLayout tabs = list.findViewById(R.id.ly_vertical_bar);
		TestServer.waitFor(() -> tabs.getChildCount() == 1);
		assertEquals("1", ((TextView) tabs.getChildAt(0)).getText().toString());

		// The first tap downloads the template's frame, the next one opens the gallery.
		View template = templateView(list);
		template.performClick();
		final ShowImgParseBean.TemplateItem item = (ShowImgParseBean.TemplateItem) template.getTag(R.id.image);
		TestServer.waitFor(() -> item.state == 2);
		assertTrue(new File(item.imgList.get(0)).exists());
		templateView(list).performClick();
		Intent pick = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(MediaSelectActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("select_image_max", 0));

		MediaSelectActivity picker = fixture.start(MediaSelectActivity.class, pick);
		PublishFixture.pickAll(picker, 1);
		Intent preview = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(SingleModePreviewActivity.class.getName(), preview.getComponent().getClassName());

		// The preview's OK draws the template with the photo into one picture for the publish screen.
		final SingleModePreviewActivity single = fixture.start(SingleModePreviewActivity.class, preview);
		single.findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(() -> Shadows.shadowOf(single).peekNextStartedActivity() != null);
		Intent publish = Shadows.shadowOf(single).getNextStartedActivity();
		assertEquals(PublishHuodongActivity.class.getName(), publish.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<Image> pictures = (ArrayList<Image>) publish.getSerializableExtra("images");
		assertEquals(1, pictures.size());
		assertTrue(new File(pictures.get(0).path).length() > 0);
		assertEquals(fixture.checkinId, ((CheckinClassBean) publish.getParcelableExtra("checkin")).checkinid);

		// Sent with a line of text: the publish service uploads the picture and posts it to the class.
		final PublishHuodongActivity send = fixture.start(PublishHuodongActivity.class, publish);
		((android.widget.EditText) send.findViewById(R.id.edit_text)).setText("Our sports day");
		PublishFixture.pause();
		send.findViewById(R.id.right_btn).performClick();
		Intent queued = Shadows.shadowOf(send).getNextStartedService();
		Robolectric.buildService(com.ralvodor.publish.PublishService.class, queued).create().startCommand(0, 1);
		TestServer.waitFor(() -> Shadows.shadowOf(send).peekNextStartedActivity() != null);
		assertEquals(SaveShareImgActivity.class.getName(), Shadows.shadowOf(send).getNextStartedActivity().getComponent().getClassName());
		com.google.gson.JsonObject post = fixture.posts().get(0).getAsJsonObject();
		assertEquals("Our sports day", post.get("content").getAsString());
		assertEquals(1, post.getAsJsonArray("pictures").size());
	}

	@Test
	public void aNinePageTemplateTakesEighteenPhotosTwoAPage() throws Exception {
		for (int i = 1; i < 18; i++) {
			photos.add(PublishFixture.photo("class-" + i + ".png", 0xff000000 + i * 0x0a0a0a));
		}
		fixture.server.server.addPhotoTemplate("album-" + System.nanoTime(), 18, 9, 300, 400, frame,
				new int[]{20, 20, 260, 170}, new int[]{20, 210, 260, 170});
		SelectModeListActivity list = fixture.start(SelectModeListActivity.class, classesChosen());
		final LinearLayout tabs = list.findViewById(R.id.ly_vertical_bar);
		TestServer.waitFor(() -> tabs.getChildCount() == 2);
		assertEquals(list.getString(R.string.meitu_navigatbar_nine), ((TextView) tabs.getChildAt(1)).getText().toString());

		templateView(list, 1).performClick();
		final ShowImgParseBean.TemplateItem item = (ShowImgParseBean.TemplateItem) templateView(list, 1).getTag(R.id.image);
		TestServer.waitFor(() -> item.state == 2);
		assertEquals(9, item.imgList.size());
		templateView(list, 1).performClick();
		Intent pick = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(18, pick.getIntExtra("select_image_max", 0));
		MediaSelectActivity picker = fixture.start(MediaSelectActivity.class, pick);
		PublishFixture.pickAll(picker, 18);
		Intent preview = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(ModePreviewActivity.class.getName(), preview.getComponent().getClassName());

		// The next step is offered once the person has turned past the first page.
		final ModePreviewActivity pages = fixture.start(ModePreviewActivity.class, preview);
		assertEquals(View.GONE, pages.findViewById(R.id.btn_next).getVisibility());
		Finger.tap(pages.findViewById(R.id.tf_next));
		assertEquals(View.VISIBLE, pages.findViewById(R.id.btn_next).getVisibility());
		Finger.tap(pages.findViewById(R.id.btn_next));
		TestServer.waitFor(() -> Shadows.shadowOf(pages).peekNextStartedActivity() != null);
		Intent publish = Shadows.shadowOf(pages).getNextStartedActivity();
		assertEquals(PublishHuodongActivity.class.getName(), publish.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<Image> pictures = (ArrayList<Image>) publish.getSerializableExtra("images");
		// One picture a page.
		assertEquals(9, pictures.size());
		assertTrue(new File(pictures.get(8).path).length() > 0);
	}

	@Test
	public void aTwoPageTemplateIsDownloadedWholeAndEndsOnItsSecondPage() throws Exception {
		for (int i = 1; i < 4; i++) {
			photos.add(PublishFixture.photo("pair-" + i + ".png", 0xff000000 + i * 0x0a0a0a));
		}
		fixture.server.server.addPhotoTemplate("pair-" + System.nanoTime(), 4, 2, 300, 400, frame,
				new int[]{20, 20, 260, 170}, new int[]{20, 210, 260, 170});
		SelectModeListActivity list = fixture.start(SelectModeListActivity.class, classesChosen());
		final LinearLayout tabs = list.findViewById(R.id.ly_vertical_bar);
		TestServer.waitFor(() -> tabs.getChildCount() == 2);
		templateView(list, 1).performClick();
		final ShowImgParseBean.TemplateItem item = (ShowImgParseBean.TemplateItem) templateView(list, 1).getTag(R.id.image);
		TestServer.waitFor(() -> item.state == 2);
		assertEquals(2, item.imgList.size());
		templateView(list, 1).performClick();
		PublishFixture.pickAll(fixture.start(MediaSelectActivity.class, Shadows.shadowOf(list).getNextStartedActivity()), 4);
		ModePreviewActivity pages = fixture.start(ModePreviewActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
		Finger.tap(pages.findViewById(R.id.tf_next));
		// The second page is the last: no next page is offered.
		assertEquals(View.GONE, pages.findViewById(R.id.tf_next).getVisibility());
	}

	@Test
	public void aTemplateWhoseFilesWereDeletedIsDownloadedAgain() throws Exception {
		SelectModeListActivity list = fixture.start(SelectModeListActivity.class, classesChosen());
		final LinearLayout tabs = list.findViewById(R.id.ly_vertical_bar);
		TestServer.waitFor(() -> tabs.getChildCount() == 1);
		templateView(list).performClick();
		final ShowImgParseBean.TemplateItem item = (ShowImgParseBean.TemplateItem) templateView(list).getTag(R.id.image);
		TestServer.waitFor(() -> item.state == 2);
		new File(item.imgList.get(0)).delete();

		templateView(list).performClick();
		assertEquals(0, item.state);
		assertEquals(null, Shadows.shadowOf(list).getNextStartedActivity());
		templateView(list).performClick();
		TestServer.waitFor(() -> item.state == 2);
		assertTrue(new File(item.imgList.get(0)).exists());
	}

	@Test
	public void theListShowsItsFailureWhenTheTemplatesCannotBeLoaded() throws Exception {
		fixture.server.close();
		SelectModeListActivity list = fixture.start(SelectModeListActivity.class, classesChosen());
		final View failed = list.findViewById(R.id.ly_loading_fail);
		TestServer.waitFor(() -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.iv_loading).getVisibility());
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.ly_vertical_bar)).getChildCount());
	}

	/** What the old class picker (activity.PublishMultiClassSelect) hands on once classes are chosen for a poster. */
	private Intent classesChosen() {
		CheckinClassBean bean = new CheckinClassBean();
		bean.classid = "0";
		bean.classname = "Sunny Kindergarten";
		bean.checkinid = fixture.checkinId;
		bean.kindergartenname = "Sunny Kindergarten";
		bean.kindergartennametemp = "Sunny Kindergarten";
		return new Intent(RuntimeEnvironment.getApplication(), SelectModeListActivity.class)
				.putExtra("ispostGroup", true)
				.putExtra("PreventKid", fixture.kindergartenId)
				.putExtra("checkinids", fixture.checkinId)
				.putExtra("checkin", bean)
				.putExtra("CheckinKid", fixture.kindergartenId)
				.putExtra("PUBLISH_TYPE", (String) null)
				.putExtra("globalname", "Ms Wang");
	}

	/** The template's picture in the list's first row. */
	private static View templateView(SelectModeListActivity list) {
		return templateView(list, 0);
	}

	/** The template's picture in this row of the list (one row a group). */
	private static View templateView(SelectModeListActivity list, int row) {
		ListView rows = list.findViewById(R.id.lv_select_mode);
		Shadows.shadowOf(rows).populateItems();
		return rows.getChildAt(row).findViewById(R.id.iv);
	}

}
