package com.ralvodor.fragment.classchat;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.http.HttpCallback;

/** What the class timeline screen asks of its data helper (ClassTimelineModel). */
public interface ClassTimelineContract {

	interface ChatListView {
		void openClassDetail(String timelineid, String like, String checkinid);

		void showToast(String ad);

		void onLoadComplete();

		void bindReplyHolder(String ad, HttpCallback callback);

		void onRefresh();

		void showClassDialog(Context context, boolean isShare, String kid, String id);

		void showUserInfo(Context context, String checkinid, String replyid);

		void updateReplyState(String kindergartenid, int start, int like, int counts, String lasttime);

		void refreshClassList(boolean showProgress, int flag, String extra, int pageSize, int pageIndex, String lastId);

		void updateLikeCount(String kid, int pageSize, int pageCurrent);

		void onLoadMore();

		void updateTimelineState(String kindergartenId, int pageSize, int index, int count);

		void openTimeline(String kindergartenId, String time);

		void updateCommentCount(String kindergartenId, int pageSize, int index, String lasttime);

		void updateReplyCount(String kindergartenId, int pageSize, int index, String lasttime);

		void showReplyDialog(Context context, String kindergartenId, String timelineId, int status);

		void showDeleteDialog(Context context, boolean isShare, String kindergartenId, String timelineId);

		void refreshKindergartenList(boolean isDown, String userId, int page, int isEval, String evol, String lasttime);

		void startActivityWithResult(Context context, int flag, Intent model);

		void updateFavoriteState(String kid, int pageSize, int index, String lasttime);

		void showErrorToast(String adId);

		void startActivityForResult(Context context, int flag, Intent model);
	}
}
