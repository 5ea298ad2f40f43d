package com.ralvodor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;

import com.ralvodor.bean.ClassChatDetailBean;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.data.prefs.SharedPrefs;

/** A class video opened from the feed is downloaded to the device and added to the memories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoDownloadActTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000085");

	@Before
	public void setUp() throws Exception {
		// The device's shared storage is mounted: videos are saved there.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		SharedPrefs.putBoolean("hasLogin", true); // as the sign-in stores it
	}

	@Test
	public void aFeedVideoIsDownloadedAndAddedToTheMemories() throws Exception {
		byte[] video = new byte[150000];
		new java.util.Random(7).nextBytes(video);
		String address = fixture.upload("outing.mp4", "video/mp4", video);
		// As the class feed opens a transcoded video (TimelineItemHandler.onVideoClick).
		ClassChatDetailBean bean = new ClassChatDetailBean();
		bean.checkinid = fixture.checkinId;
		bean.timelineid = fixture.call("teacher/timelineadd", "checkinid", fixture.checkinId, "content", "Spring outing",
				"video_url", address, "video_thum", address).get("uniqueId").getAsString();
		bean.content = "Spring outing";
		bean.video_status = "3";
		bean.video_url = address;
		bean.video_thum = address;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDownloadAct.class)
				.putExtra("babyId", "").putExtra("pathVideo", address).putExtra("isOnLine", true).putExtra("bean", bean)
				.putExtra("from", 1).putExtra("isRecordEnter", false).putExtra("ishuati", false).putExtra("canshare", true);
		final VideoDownloadAct activity = Robolectric.buildActivity(VideoDownloadAct.class, intent).setup().get();

		final File saved = new File(activity.downloadDir, address.substring(address.length() - 20));
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> activity.downloadState == 3);
		assertArrayEquals(video, Files.readAllBytes(saved.toPath()));

		Finger.tap(activity.findViewById(R.id.text_add_btn));
		TestServer.waitFor(() -> activity.getString(R.string.bigimage_addvideo_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject memory = fixture.call("teacher/lifetime/info", "lasttime", "0").getAsJsonArray("list").get(0).getAsJsonObject()
				.getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(address, memory.get("data").getAsString());
		assertEquals(3, memory.get("type").getAsInt());
	}
}
