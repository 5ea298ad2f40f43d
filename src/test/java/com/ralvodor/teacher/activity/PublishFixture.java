package com.ralvodor.teacher.activity;

import android.Manifest;

import com.google.gson.JsonArray;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.teacher.FreshProcess;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.teacher.TestServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;

/**
 * The publishing tests' set-up: the stand-in server with a signed-in teacher who manages one
 * kindergarten, the app's HttpManager pointed at it, and the storage permissions granted.
 */
public class PublishFixture extends TeacherFixture {

	public String kindergartenId;
	public String checkinId;

	public PublishFixture(String mobile) {
		super(mobile, "Ms Wang", "secret77");
	}

	@Override
	public PublishFixture start() throws Exception {
		super.start();
		freshUploaders();
		kindergartenId = createKindergarten("Sunny Kindergarten");
		checkinId = kindergartenCheckinId();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		roomOnTheDevice();
		return this;
	}

	/** A device with 1 GB free on its shared storage and data partition (the publish screen wants 150 MB). */
	public static void roomOnTheDevice() {
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 262144, 262144, 262144);
	}

	/**
	 * The upload manager is a singleton that outlives a test: start each test as a new run of the app would,
	 * with no upload pending from an earlier test.
	 */
	private static void freshUploaders() {
		com.ralvodor.http.UploadManager.getInstance().activeQueue.clear();
	}

	/** A one-frame 64×48 video in the app's files, as the camera leaves one, picked for a post. */
	public static com.ralvodor.bean.Image clip(String name) throws java.io.IOException {
		java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		org.jcodec.api.awt.AWTSequenceEncoder encoder = org.jcodec.api.awt.AWTSequenceEncoder.create25Fps(clip);
		encoder.encodeImage(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_3BYTE_BGR));
		encoder.finish();
		return new com.ralvodor.bean.Image(null, false, clip.getPath(), "video", true);
	}

	/** Where the app's uploader sends files (its configuration SERVER_UPLOAD, a system property first). */
	public static void setUploadAddress(String address) {
		System.setProperty("SERVER_UPLOAD", address);
	}

	/** The teacher's place in the kindergarten, as the class lists hand it to the publish screen. */
	public CheckinClassBean checkinClass() {
		CheckinClassBean bean = new CheckinClassBean();
		bean.checkinid = checkinId;
		bean.kindergartenid = kindergartenId;
		bean.kindergartenname = "Sunny Kindergarten";
		bean.classid = "0";
		bean.classname = "Sunny Kindergarten";
		bean.timelineid = checkinId;
		return bean;
	}

	/** The posts the server stored for the teacher's checkin: content, pictures, video. */
	public JsonArray posts() throws IOException {
		return server.call("stub/timeline/media", "checkinid", checkinId).getAsJsonArray("posts");
	}

	/** A photo on the device: a small PNG written to the app's files. */
	public static java.io.File photo(String name, int color) throws IOException {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Bytes the server serves at an address it handed out. */
	public byte[] download(String address) throws IOException {
		okhttp3.Request request = new okhttp3.Request.Builder().url(address).build();
		try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
			return response.body().bytes();
		}
	}

	/** The person takes a moment before the next tap (the app ignores taps closer than 800 ms). */
	public static void pause() {
		FreshProcess.forgetLastTap();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
	}

	/** A class the teacher opens in the kindergarten; returns the teacher's check-in in it. */
	public String addClass(String name) throws IOException {
		return call("stub/class/create", "kindergartenid", kindergartenId, "name", name).get("checkinid").getAsString();
	}

	/** The kindergarten as the app holds it after loading the class list (what the home header shows). */
	public com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten kindergarten() throws Exception {
		final com.ralvodor.fragment.tab1.KindergartenDataManager classes = com.ralvodor.fragment.tab1.KindergartenDataManager.getInstance();
		classes.clearSelection();
		classes.lastResponse = null;
		classes.kindergartens = null;
		classes.requestClassList(false, false);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> classes.kindergartens != null && !classes.kindergartens.isEmpty());
		return classes.kindergartens.get(0);
	}

	/** Taps the service of the home header with this name, as the header's grid binds it (LifeHeadAdapter) for the data shown. */
	public static void tapService(android.app.Activity host, Object data, int name) {
		android.view.View view = android.view.LayoutInflater.from(host).inflate(R.layout.layout_life_headview_item, null);
		com.ralvodor.fragment.tab1.life_headview.ServiceItemHolder holder = new com.ralvodor.fragment.tab1.life_headview.ServiceItemHolder(view);
		holder.item = new com.ralvodor.fragment.tab1.life_headview.HeadItem(name);
		holder.setKindergarten(data instanceof com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten
				? (com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten) data : null);
		holder.setKindergartenClass(data instanceof com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten.KindergartenClass
				? (com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten.KindergartenClass) data : null);
		pause();
		holder.container.performClick();
	}

	/** In the gallery the publish screens open: waits until it lists this many pictures, ticks each one and confirms. */
	public static void pickAll(com.ralvodor.mediathum.MediaSelectActivity picker, final int count) throws Exception {
		final android.widget.GridView grid = picker.findViewById(R.id.grid_media);
		TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= count);
		Shadows.shadowOf(grid).populateItems();
		for (int i = 0; i < grid.getChildCount(); i++) {
			android.view.View check = grid.getChildAt(i).findViewById(R.id.rel_check);
			if (check != null) {
				check.performClick();
			}
		}
		picker.findViewById(R.id.text_btn_sure).performClick();
	}

	@Override
	public void close() {
		// Leave no pending upload and no tap time behind for the tests that follow.
		freshUploaders();
		FreshProcess.forgetLastTap();
		super.close();
	}
}
