package com.ralvodor.video.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The video's transcoding status from the server decides whether it downloads, waits or failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoDownloadPresentTest {

	/** The screen as the presenter sees it: it records the messages and tips it is sent. */
	static class RecordingView extends ContextWrapper implements VideoDownloadView {
		final List<Integer> messages = new ArrayList<Integer>();
		final List<Integer> toasts = new ArrayList<Integer>();

		RecordingView() {
			super(RuntimeEnvironment.getApplication());
		}

		public void setTextVideoLength(String videoLength) {}
		public void loadImageViewThum(String thumbUrl) {}
		public void setViewByStatus() {}
		public void setDownloadViewStatus() {}
		public void fromTimealbumShow() {}
		public void downloadSendMsg(int what, int arg) { messages.add(what); }
		public void showErrorToast(int what) { toasts.add(what); }
		public void startVideoPlay(Intent intent) {}
		public void startVideoPlayOnLine(Intent intent) {}
		public void responseTimelineDelete(MemoryBabyDeleteParseBean bean) {}
		public void responseTimelineAdd() {}
	}

	private RecordingView view;
	private VideoDownloadPresent present;

	@Before
	public void setUp() {
		view = new RecordingView();
		present = new VideoDownloadPresent(view);
		present.chatBean = new ClassChatDetailBean();
		present.chatBean.video_url = "";
	}

	private static JSONObject status(String status) throws Exception {
		return new JSONObject("{\"data\":[{\"status\":\"" + status + "\"},{\"status\":\"51\"}]}");
	}

	@Test
	public void readyStatusMarksTheVideoPlayableAndStartsTheDownload() throws Exception {
		present.parseStatusResponse(status("61"));
		assertEquals("3", present.videoStatus);
		// The download starts first: with no url it can only tell the user (tip 1).
		assertEquals(1, (int) view.toasts.get(0));
		assertEquals(VideoDownloadPresent.MSG_STATUS_CHANGED, (int) view.messages.get(view.messages.size() - 1));
	}

	@Test
	public void failedTranscodingIsStatusTwoWithoutDownload() throws Exception {
		present.parseStatusResponse(status("51"));
		assertEquals("2", present.videoStatus);
		assertTrue(view.toasts.isEmpty());
		assertEquals(1, view.messages.size());

		present.playVideo(false);
		assertEquals(2, (int) view.toasts.get(0));
	}

	@Test
	public void anyOtherStatusIsStillTranscoding() throws Exception {
		present.parseStatusResponse(status("20"));
		assertEquals("1", present.videoStatus);
		present.playVideo(false);
		assertEquals(3, (int) view.toasts.get(0));
	}

	@Test
	public void downloadTapBeforeTheVideoIsThereWaitsForIt() {
		present.onDownloadClick(true);
		assertEquals(4, (int) view.toasts.get(0));
		assertTrue(present.pendingPlay);
	}
}
