package com.ralvodor.module.discovery.mvp.model;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;

/** The post page's requests to the community server: the post, its replies (newest or hot), likes. */
public class TopicDetailModel {

	public void loadPostDetail(boolean refresh, String postId, String plateId, HttpCallback callback) {
		HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_old_detail,
				detailParams(new RequestParams(), refresh, postId, plateId), callback);
	}

	/** The same request, answered from the cache first when the page already shows the post. */
	public void loadPostDetailWithCache(boolean refresh, String postId, String plateId, HttpCallback callback) {
		HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_old_detail,
				detailParams(new RequestParams(true), refresh, postId, plateId), callback);
	}

	private static RequestParams detailParams(RequestParams params, boolean refresh, String postId, String plateId) {
		params.setRefresh(refresh);
		params.put("post_id", postId);
		params.put("plate_id", plateId);
		return params;
	}

	/**
	 * One page of replies (hot ones first when hot is set), after the time of the last one shown; page 1 answers
	 * to refreshCallback, later pages to loadMoreCallback. An old post is asked for by its old id.
	 */
	public void loadReplies(boolean refresh, String postId, String oldPostId, int page, boolean hot, long time,
			boolean isNewPost, HttpCallback refreshCallback, HttpCallback loadMoreCallback) {
		RequestParams params = new RequestParams();
		params.setRefresh(refresh);
		params.put("post_id", isNewPost ? postId : oldPostId);
		params.put("page", page);
		params.put("hot", hot ? 1 : 0);
		params.put("time", time);
		HttpManager.getInstance().requestCommunityGet(
				isNewPost ? R.string.api_teacher_post_replies : R.string.api_teacher_post_old_replies, params,
				page <= 1 ? refreshCallback : loadMoreCallback);
	}

	public void loadHotReplies(boolean refresh, String postId, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.setRefresh(refresh);
		params.put("post_id", postId);
		params.put("page", 1);
		params.put("hot", 1);
		HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_replies, params, callback);
	}

	public void likeReply(String postId, String plateId, String replyId, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.put("post_id", postId);
		params.put("plate_id", plateId);
		params.put("reply_id", replyId);
		HttpManager.getInstance().requestCommunity(R.string.api_like_post, params, callback);
	}

	public void likePost(String postId, String plateId, HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.put("post_id", postId);
		params.put("plate_id", plateId);
		HttpManager.getInstance().requestCommunity(R.string.api_like_post, params, callback);
	}
}
