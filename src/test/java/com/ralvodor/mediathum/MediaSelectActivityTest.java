package com.ralvodor.mediathum;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.ralvodor.bean.Image;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.PublishFixture;
import com.ralvodor.teacher.activity.PublishInClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** P3: the teacher picks photos of the device's gallery for a class post. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaSelectActivityTest {

	/** The device's media store, holding the photos this test took. */
	public static class TestMediaStore extends ContentProvider {
		static final List<File> photos = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!uri.toString().contains("images")) {
				return cursor;
			}
			for (int i = photos.size() - 1; i >= 0; i--) {
				File photo = photos.get(i);
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					String column = projection[c];
					row[c] = MediaStore.Images.Media._ID.equals(column) ? String.valueOf(i + 1)
							: MediaStore.Images.Media.DATA.equals(column) ? photo.getPath()
							: MediaStore.Images.Media.DISPLAY_NAME.equals(column) ? photo.getName()
							: MediaStore.Images.Media.BUCKET_ID.equals(column) ? "camera"
							: MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? "Camera"
							: MediaStore.Images.Media.SIZE.equals(column) ? photo.length()
							: MediaStore.Images.Media.DATE_ADDED.equals(column) ? 1700000000L + i
							: MediaStore.Images.Media.WIDTH.equals(column) ? 64 : 48;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private PublishFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new PublishFixture("13800000086");
		TestMediaStore.photos.clear();
		TestMediaStore.photos.add(PublishFixture.photo("swing.png", 0xff1e90ff));
		TestMediaStore.photos.add(PublishFixture.photo("sandbox.png", 0xffffd700));
		TestMediaStore.photos.add(PublishFixture.photo("lunch.png", 0xffdc143c));
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		MediaCache.setImages(new ArrayList<Image>());
	}

	@After
	public void tearDown() {
		fixture.close();
	}

	@Test
	public void photosPickedInTheGalleryJoinThePostBeingWritten() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PublishInClassActivity.start(caller, fixture.checkinClass(), null, null);
		PublishInClassActivity publish = Robolectric.buildActivity(PublishInClassActivity.class,
				Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
		final GridView media = publish.findViewById(R.id.gv_media);
		Shadows.shadowOf(media).populateItems();
		PublishFixture.pause();
		media.getChildAt(0).findViewById(R.id.rel_item).performClick();
		Intent pick = Shadows.shadowOf(publish).getNextStartedActivity();
		assertEquals(MediaSelectActivity.class.getName(), pick.getComponent().getClassName());

		final MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, pick).setup().get();
		final GridView grid = picker.findViewById(R.id.grid_media);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
		Shadows.shadowOf(grid).populateItems();
		// The gallery lists the newest first (lunch, sandbox, swing): the person ticks the sandbox, then the swing.
		List<View> checks = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View check = grid.getChildAt(i).findViewById(R.id.rel_check);
			if (check != null) {
				checks.add(check);
			}
		}
		assertEquals(3, checks.size());
		checks.get(1).performClick();
		checks.get(2).performClick();
		picker.findViewById(R.id.text_btn_sure).performClick();
		assertEquals(999, Shadows.shadowOf(picker).getResultCode());
		Shadows.shadowOf(publish).receiveResult(pick, 999, Shadows.shadowOf(picker).getResultIntent());

		Shadows.shadowOf(media).populateItems();
		// The add cell, then the two photos.
		assertEquals(3, media.getAdapter().getCount());
		List<String> names = new ArrayList<>();
		for (int i = 1; i < 3; i++) {
			names.add(new File(((Image) media.getAdapter().getItem(i)).path).getName());
		}
		assertEquals(java.util.Arrays.asList("sandbox.png", "swing.png"), names);
	}
}
