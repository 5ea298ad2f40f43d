package com.ralvodor.timeline.api;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.timeline.bean.TimelineReplyBean;

/** The requests of the class timeline. */
public interface TimelineApis {

	interface TimelineApi {

		void loadTimeline(Context context, boolean isLoadmore, String outResourceId, String source, String kId, int pagesize, int startPage, String lastTime, HttpCallback callback);

		void sendReply(TimelineReplyBean replyBean, HttpCallback cb);

		void deleteReply(long replyid, int checkinId, int position, HttpCallback cb);

		void likeTimeline(long timelineid, int checkinId, int position, String textId, int likeId, HttpCallback hcb);
	}
}
