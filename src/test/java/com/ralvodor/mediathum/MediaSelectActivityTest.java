package com.ralvodor.mediathum;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.ralvodor.activity.MediaSelectImageActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestProvider;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.PublishFixture;
import com.ralvodor.teacher.activity.PublishInClassActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The teacher picks photos of the device's gallery for a class post; a video picked there is published to the class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaSelectActivityTest {

	/** The device's media store, holding the photos this test took. */
	public static class TestMediaStore extends TestProvider {
		static final List<File> photos = new ArrayList<>();
		/** video file → its length in ms */
		static final java.util.Map<File, Long> videos = new java.util.LinkedHashMap<>();
		/** photo → its album, where it isn't the camera's */
		static final java.util.Map<File, String> albums = new java.util.HashMap<>();

		/** The device's gallery holds these photos and no video, as the pickers read it; returns its photo list. */
		public static List<File> holding(File... shown) {
			photos.clear();
			photos.addAll(java.util.Arrays.asList(shown));
			videos.clear();
			albums.clear();
			Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
			MediaCache.setImages(new ArrayList<Image>());
			return photos;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.toString().contains("video")) {
				for (java.util.Map.Entry<File, Long> video : videos.entrySet()) {
					File file = video.getKey();
					cursor.addRow(new Object[] {String.valueOf(file.hashCode()), file.getPath(), file.getName(), file.length(), 1700000000L, video.getValue()});
				}
			}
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
							: MediaStore.Images.Media.BUCKET_ID.equals(column) ? albums.getOrDefault(photo, "Camera").toLowerCase()
							: MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? albums.getOrDefault(photo, "Camera")
							: MediaStore.Images.Media.SIZE.equals(column) ? photo.length()
							: MediaStore.Images.Media.DATE_ADDED.equals(column) ? 1700000000L + i
							: MediaStore.Images.Media.WIDTH.equals(column) ? 64 : 48;
				}
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000086");

	@Before
	public void setUp() throws Exception {
		TestMediaStore.holding(PublishFixture.photo("swing.png", 0xff1e90ff), PublishFixture.photo("sandbox.png", 0xffffd700),
				PublishFixture.photo("lunch.png", 0xffdc143c));
	}

	@Test
	public void photosPickedInTheGalleryJoinThePostBeingWritten() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PublishInClassActivity.start(caller, fixture.checkinClass(), null, null);
		PublishInClassActivity publish = fixture.start(PublishInClassActivity.class,
				Shadows.shadowOf(caller).getNextStartedActivity());
		final GridView media = publish.findViewById(R.id.gv_media);
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(media.getChildAt(0).findViewById(R.id.rel_item));
		Intent pick = Shadows.shadowOf(publish).getNextStartedActivity();
		assertEquals(MediaSelectActivity.class.getName(), pick.getComponent().getClassName());

		final MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, pick).setup().get();
		final GridView grid = picker.findViewById(R.id.grid_media);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> grid.getAdapter() != null && grid.getChildCount() >= 3);
		// The gallery lists the newest first (lunch, sandbox, swing): the person ticks the sandbox, then the swing.
		List<View> checks = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View check = grid.getChildAt(i).findViewById(R.id.rel_check);
			if (check != null) {
				checks.add(check);
			}
		}
		assertEquals(3, checks.size());
		com.ralvodor.teacher.Finger.tap(checks.get(1));
		com.ralvodor.teacher.Finger.tap(grid.getChildAt(3).findViewById(R.id.rel_check)); // the ticked grid is drawn anew
		com.ralvodor.teacher.Finger.tap(picker.findViewById(R.id.text_btn_sure));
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

	@Test
	public void aVideoPickedInTheGalleryIsUploadedWithThePost() throws Exception {
		fixture.addClass("Sunflower Class");
		com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten.KindergartenClass shown = fixture.kindergarten().classes.get(0);
		byte[] bytes = clip("sandpit.mp4", 8000);
		org.robolectric.android.controller.ActivityController<MediaSelectActivity> pickerController = openPicker(shown, R.string.item_send_video);
		Finger.tap(firstCheck(pickerController.get()));
		Finger.tap(pickerController.get().findViewById(R.id.text_btn_sure));
		Intent write = Shadows.shadowOf(pickerController.get()).getNextStartedActivity();
		assertEquals(PublishInClassActivity.class.getName(), write.getComponent().getClassName());

		org.robolectric.android.controller.ActivityController<PublishInClassActivity> publishController = Robolectric.buildActivity(PublishInClassActivity.class, write).setup();
		PublishInClassActivity publish = publishController.get();
		((android.widget.EditText) publish.findViewById(R.id.edit_content)).setText("Building a sandcastle");
		PublishFixture.pause();
		Finger.tap(publish.findViewById(R.id.btn_commit));
		assertEquals(true, publish.isFinishing());
		Intent queued = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(com.ralvodor.publish.PublishService.class.getName(), queued.getComponent().getClassName());
		org.robolectric.android.controller.ServiceController<com.ralvodor.publish.PublishService> service =
				Robolectric.buildService(com.ralvodor.publish.PublishService.class, queued).create().startCommand(0, 1);

		String checkin = shown.checkinInfo.checkinid;
		com.ralvodor.teacher.TestServer.waitFor(java.time.Duration.ofMillis(25), () -> fixture.server.call("stub/timeline/media", "checkinid", checkin).getAsJsonArray("posts").size() == 1);
		com.google.gson.JsonObject post = fixture.server.call("stub/timeline/media", "checkinid", checkin).getAsJsonArray("posts").get(0).getAsJsonObject();
		assertEquals("Building a sandcastle", post.get("content").getAsString());
		org.junit.Assert.assertArrayEquals(bytes, fixture.download(post.get("video").getAsString()));
		assertEquals(post.get("video").getAsString() + "?vframe/jpg/offset/0/rotate/auto", post.get("cover").getAsString());
		android.graphics.Bitmap cover = android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(fixture.download(post.get("cover").getAsString())));
		assertEquals("64x48", cover.getWidth() + "x" + cover.getHeight());
		service.destroy();
		publishController.pause().stop().destroy();
		pickerController.pause().stop().destroy();
	}

	/** In the "send photo" gallery's all-pictures view the second of three photos opens on a page of its own at 2/3, whose tick toggles its pick and whose done button takes it on to the post. */
	@Test
	public void aPhotoOpensOnItsOwnPageWhoseTickPicksItForThePost() throws Exception {
		fixture.addClass("Sunflower Class");
		org.robolectric.android.controller.ActivityController<MediaSelectActivity> picker = openPicker(fixture.kindergarten().classes.get(0), R.string.item_send_img);
		Finger.tap(((GridView) picker.get().findViewById(R.id.grid_media)).getChildAt(2));
		MediaSelectImageActivity page = fixture.start(MediaSelectImageActivity.class, Shadows.shadowOf(picker.get()).getNextStartedActivity());
		assertEquals("2/3", ((android.widget.TextView) page.findViewById(R.id.title_bar_center_text)).getText().toString());
		View tick = page.findViewById(R.id.img_icon);
		Finger.tap(tick);
		Finger.tap(tick);
		assertEquals(0, MediaCache.getSelectedCount());
		Finger.tap(tick);
		Finger.tap(page.findViewById(R.id.text_btn_sure));
		Intent write = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(PublishInClassActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("sandbox.png", new File(((List<Image>) write.getSerializableExtra("selectImages")).get(0).path).getName());
		picker.pause().stop().destroy();
	}

	/** An album picked in the album list (all, Lunch, Camera) shows only its photos. */
	@Test
	public void anAlbumPickedInTheListShowsOnlyItsPhotos() throws Exception {
		TestMediaStore.albums.put(TestMediaStore.photos.get(2), "Lunch");
		fixture.addClass("Sunflower Class");
		org.robolectric.android.controller.ActivityController<MediaSelectActivity> picker = openPicker(fixture.kindergarten().classes.get(0), R.string.item_send_img);
		Finger.tap(picker.get().findViewById(R.id.text_change));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the list slides up
		Finger.tap(((android.widget.ListView) picker.get().findViewById(R.id.list_media)).getChildAt(1));
		android.widget.Adapter grid = ((GridView) picker.get().findViewById(R.id.grid_media)).getAdapter();
		assertEquals(2, grid.getCount()); // the camera cell, then lunch
		assertEquals("lunch.png", new File(((Image) grid.getItem(1)).path).getName());
		picker.pause().stop().destroy();
	}

	/** A photo's mark shows its pick as the done button counts it, and shows "○" again once untaken. */
	@Test
	public void aTickedPhotosMarkShowsItsPick() throws Exception {
		fixture.addClass("Sunflower Class");
		org.robolectric.android.controller.ActivityController<MediaSelectActivity> picker = openPicker(fixture.kindergarten().classes.get(0), R.string.item_send_img);
		Finger.tap(firstCheck(picker.get()));
		assertEquals("✓", ((android.widget.TextView) firstCheck(picker.get())).getText().toString());
		assertEquals(picker.get().getString(R.string.mediaselect_done, 1, 50), ((android.widget.TextView) picker.get().findViewById(R.id.text_btn_sure)).getText().toString());
		Finger.tap(firstCheck(picker.get()));
		assertEquals("○", ((android.widget.TextView) firstCheck(picker.get())).getText().toString());
		picker.pause().stop().destroy();
	}

	/** While the clips are still loading the video picker's done button is off (a quick tap would open the editor with nothing picked). */
	@Test
	public void theVideoPickersDoneWaitsForAPickedClip() throws Exception {
		fixture.addClass("Sunflower Class");
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		PublishFixture.tapService(home, fixture.kindergarten().classes.get(0), R.string.item_send_video);
		rx.plugins.RxJavaHooks.setOnIOScheduler(io -> rx.schedulers.Schedulers.from(load -> { }));
		try {
			MediaSelectActivity picker = fixture.start(MediaSelectActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
			assertEquals(false, picker.findViewById(R.id.text_btn_sure).isEnabled());
		} finally {
			rx.plugins.RxJavaHooks.reset();
		}
	}

	@Test
	public void aVideoLongerThanFiveMinutesCannotBePicked() throws Exception {
		fixture.addClass("Sunflower Class");
		clip("recital.mp4", 6 * 60 * 1000);
		org.robolectric.android.controller.ActivityController<MediaSelectActivity> pickerController = openPicker(fixture.kindergarten().classes.get(0), R.string.item_send_video);
		MediaSelectActivity picker = pickerController.get();
		firstCheck(picker).performClick();

		assertEquals(picker.getString(R.string.mediaselect_video_limit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, MediaCache.getSelected().size());
		pickerController.pause().stop().destroy();
	}

	/** The teacher opens the video gallery's camera cell, then leaves with the home button: the hidden recorder hands the camera back, and holds one again on return. */
	@Test
	public void theRecorderHandsTheCameraBackWhileItIsHidden() throws Exception {
		org.robolectric.android.controller.ActivityController<com.ralvodor.video.record.VideoRecordActivity> recorder = openRecorder();
		android.hardware.Camera held = recorder.get().getmCamera();
		recorder.pause().stop();
		assertEquals(true, Shadows.shadowOf(held).isReleased());
		recorder.restart().resume();
		assertEquals(false, Shadows.shadowOf(recorder.get().getmCamera()).isReleased());
		recorder.pause().stop().destroy();
	}

	/** On a portrait phone the back camera's sensor lies turned 90°, so a tap on the preview's upper middle focuses the sensor's left middle. */
	@Test
	public void aTapOnThePreviewFocusesTheSensorAreaUnderIt() throws Exception {
		org.robolectric.android.controller.ActivityController<com.ralvodor.video.record.VideoRecordActivity> recorder = openRecorder();
		android.hardware.Camera.Parameters parameters = recorder.get().getmCamera().getParameters();
		Shadows.shadowOf(parameters).setSupportedFocusModes(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
		Shadows.shadowOf(parameters).setMaxNumFocusAreas(1);
		android.view.SurfaceView preview = recorder.get().findViewById(R.id.video);
		// The preview's surface comes up 1080x1920 px, as on a phone (Robolectric's stand-in holder has none).
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder shown = new org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public android.view.Surface getSurface() {
				return new android.view.Surface(new android.graphics.SurfaceTexture(0));
			}
		};
		for (android.view.SurfaceHolder.Callback callback : Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(shown, android.graphics.PixelFormat.RGBA_8888, 1080, 1920);
		}
		long down = android.os.SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 540, 500, 0));
		preview.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 540, 500, 0));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout()));
		// The 120 px box (480..600 across, 440..560 down) is -111..111 across and -542..-417 down in the view's -1000..1000 space.
		assertEquals(new android.graphics.Rect(-542, -111, -417, 111), recorder.get().getmCamera().getParameters().getFocusAreas().get(0).rect);
		recorder.pause().stop().destroy();
	}

	/** The recorder as the video gallery's camera cell (before one clip) opens it, on a phone with a back camera whose sensor lies at 90°. */
	private org.robolectric.android.controller.ActivityController<com.ralvodor.video.record.VideoRecordActivity> openRecorder() throws Exception {
		fixture.addClass("Sunflower Class");
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
		Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		clip("sandpit.mp4", 8000);
		org.robolectric.android.controller.ActivityController<MediaSelectActivity> picker = openPicker(fixture.kindergarten().classes.get(0), R.string.item_send_video);
		Finger.tap(((GridView) picker.get().findViewById(R.id.grid_media)).getChildAt(0));
		Intent record = Shadows.shadowOf(picker.get()).getNextStartedActivity();
		picker.pause().stop().destroy();
		assertEquals(com.ralvodor.video.record.VideoRecordActivity.class.getName(), record.getComponent().getClassName());
		return Robolectric.buildActivity(com.ralvodor.video.record.VideoRecordActivity.class, record).setup();
	}

	/** A clip the teacher filmed (a few black 64x48 frames), in the device's gallery: its bytes, and the frame and length its decoder reads. */
	private static byte[] clip(String name, long millis) throws Exception {
		File clip = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		clip.getParentFile().mkdirs();
		org.jcodec.api.awt.AWTSequenceEncoder encoder = org.jcodec.api.awt.AWTSequenceEncoder.create25Fps(clip);
		for (int i = 0; i < 3; i++) {
			encoder.encodeImage(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_3BYTE_BGR));
		}
		encoder.finish();
		byte[] bytes = java.nio.file.Files.readAllBytes(clip.toPath());
		android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(clip.getPath(), millis * 1000 / 2, frame);
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		TestMediaStore.videos.put(clip, millis);
		return bytes;
	}

	/** The gallery, as this class service ("send video", "send photo") opens it. */
	private org.robolectric.android.controller.ActivityController<MediaSelectActivity> openPicker(Object shown, int service) throws Exception {
		org.robolectric.android.controller.ActivityController<Activity> homeController = Robolectric.buildActivity(Activity.class).setup();
		PublishFixture.tapService(homeController.get(), shown, service);
		Intent pick = Shadows.shadowOf(homeController.get()).getNextStartedActivity();
		homeController.pause().stop().destroy();
		assertEquals(MediaSelectActivity.class.getName(), pick.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<MediaSelectActivity> pickerController = Robolectric.buildActivity(MediaSelectActivity.class, pick).setup();
		final GridView grid = pickerController.get().findViewById(R.id.grid_media);
		com.ralvodor.teacher.TestServer.waitFor(java.time.Duration.ofMillis(25), () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
		return pickerController;
	}

	/** The tick box of the gallery's first photo or video. */
	private static View firstCheck(MediaSelectActivity picker) {
		GridView grid = picker.findViewById(R.id.grid_media);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // as its window lays it out (a loaded picture lays it out again)
		if (grid.getChildCount() == 0) {
			Shadows.shadowOf(grid).populateItems();
		}
		View check = null;
		for (int i = 0; i < grid.getChildCount() && check == null; i++) {
			check = grid.getChildAt(i).findViewById(R.id.rel_check);
		}
		return check;
	}
}
