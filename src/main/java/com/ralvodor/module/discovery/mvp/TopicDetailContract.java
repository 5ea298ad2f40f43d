/*
 * Declares how a post-detail screen's presenter and view talk to each other. The presenter loads
 * the post, its replies and likes, and reaches the screen only through the TopicDetailView calls.
 * The two constants name the intent extras that carry the source type and a preloaded post detail.
 */
package com.ralvodor.module.discovery.mvp;

import android.widget.BaseAdapter;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.adapter.ReplyListData;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.util.ViewUtils;

import java.util.ArrayList;

public class TopicDetailContract {
    /**
     * The presenter reads this int extra with -1 as the default, and only the value 2 changes its
     * behaviour.
     */
    public static final String INTENT_TOPIC_SOURCE = "INTENT_TOPIC_SOURCE";
    /**
     * When this string extra is present with source type 2, the page shows it before the detail
     * request answers, and the model's cache-backed detail load is used.
     */
    public static final String INTENT_TOPIC_POSTDETAIL = "INTENT_TOPIC_POSTDETAIL";


    public interface Presenter {
        void start();

        void loadMore();

        void retry();

        void hideTitle();

        void likeReply(int type, TopicReplyListParseBean.Reply reply);

        void likePost();

        void release();

        ReplyListData getReplyList();

        boolean canDeletePost();
    }

    public interface TopicDetailView {
        public void showTtitleBar(TopicDetailBean topicDetailBean);

        public void showHotList(ArrayList<TopicReplyListParseBean.Reply> list);

        public void setHasReply(boolean hasReply);

        public void updateCommentCount(int count);

        public void loadComplete();

        public void showNoResultView(boolean show);

        public void setPullLoadEnable(boolean isEnable);

        public void setLoadingVisible(boolean visible);

        /**
         * The presenter passes isPl as true once a reply page is loaded, and the callback's
         * onRetry reloads the whole screen.
         */
        public void showFailView(BaseAdapter adapter, boolean isPl, ViewUtils.LoadingRetryCallback callback);

        public void hideTitleBar();

        public void addCommentLikeCount();

        public void addLike();

        void showPostDelete();

        void showPostNoExit();

        void delDeadline();

        void showPostLike(TopicDetailBean topicDetailBean);

        void updateCommentLikeCount(int replyLikeCount);
    }
}
