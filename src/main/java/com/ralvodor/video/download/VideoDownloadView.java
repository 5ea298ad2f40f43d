package com.ralvodor.video.download;

import android.content.Intent;

import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;

/**
 * The video download screen as VideoDownloadPresent drives it (the screen is also its Context).
 */
public interface VideoDownloadView {

	void setTextVideoLength(String videoLength);

	void loadImageViewThum(String thumbUrl);

	/** Redraws the play/progress/transcoding views for the presenter's videoStatus and downloadState. */
	void setViewByStatus();

	void setDownloadViewStatus();

	void fromTimealbumShow();

	/** Hands a MSG_* message to the screen's handler (may be called off the main thread). */
	void downloadSendMsg(int what, int arg);

	void showErrorToast(int what);

	void startVideoPlay(Intent intent);

	void startVideoPlayOnLine(Intent intent);

	void responseTimelineDelete(MemoryBabyDeleteParseBean bean);

	void responseTimelineAdd();
}
