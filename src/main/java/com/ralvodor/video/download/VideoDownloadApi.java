package com.ralvodor.video.download;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;

/**
 * The server calls of the video download screen: the post's video status, deleting the memory and
 * adding the video to the baby's memories. Answers go back to the presenter.
 */
public class VideoDownloadApi {

	private final VideoDownloadPresent present;

	public VideoDownloadApi(VideoDownloadPresent present) {
		this.present = present;
	}

	public void updateVideoStatus(String timelineId, String status) {
		RequestParams params = new RequestParams();
		params.put("timelineid", timelineId);
		params.put("status", status);
		RequestManager.getInstance().request(R.string.teacher_timeline_videostatus, params, new HttpCallback() {
			@Override
			public void onSuccess(int what, String json) {
			}
		});
	}

	public void deleteMemory(String memoryId) {
		RequestParams params = new RequestParams();
		params.put("id", memoryId);
		RequestManager.getInstance().request(R.string.teacher_lifetime_delete, params, new HttpCallback() {
			@Override
			public void onSuccess(int what, String json) {
				MemoryBabyDeleteParseBean bean = JsonUtils.fromJson(json, MemoryBabyDeleteParseBean.class);
				if (bean != null) {
					present.onDeleteResponse(bean);
				}
			}
		});
	}

	public void addVideoToMemory(String videoUrl, String timelineId) {
		RequestParams params = new RequestParams();
		params.put("url", videoUrl);
		params.put("rid", timelineId);
		RequestManager.getInstance().request(R.string.teacher_lifetime_video_add, params, new HttpCallback() {
			@Override
			public void onSuccess(int what, String json) {
				BaseBean bean = JsonUtils.fromJson(json, BaseBean.class);
				if (bean != null && bean.errcode == 0) {
					present.onTimelineAdded();
				}
			}
		});
	}
}
