/*
 * Declares three callback interfaces for the class timeline screen, with no implementation here.
 * Several presenter handlers take the same parsed beans that ClassHomeView methods accept:
 * TimelineFeedParseBean in handleFeed and responseClassTimeLineList, TimelineLikeParseBean in
 * handleLike and responseLikeData, TeacherBannersParseBean in handleBanners and setBannerData, and
 * TimelineListV2ParseBean in handleListV2 and the style and kindergarten response methods.
 * ChatListView gathers dialogs, navigation, counter updates and list refresh calls that take raw
 * ids and counts instead of beans.
 */
package com.ralvodor.fragment.classchat;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;

public interface TimelineContract {

    /**
     * Every method is void except setTimelineHomeHeader; results arrive as parsed beans, Intents
     * or resource ids.
     */
    interface ClassHomeView {
        void responseClassTimeLineList(TimelineFeedParseBean bean);

        void responseClassTimelineStyle(TimelineListV2ParseBean bean);

        void setBannerData(TeacherBannersParseBean bean);

        void responseLikeData(TimelineLikeParseBean bean);

        void responseDeleteReply();

        void responseTimelineReView();

        void clickToReplyItem(Intent result);

        void jumpToUserData(Intent result);

        void showManagerMenu();

        void responseError(BaseBean bean);

        void responseSyncTimelineWeb(BaseBean bean);

        void responseSyncWebCancelSuccess(BaseBean bean);

        void showDeleteReplyMenuWeb();

        void showDeleteReplyMenu();

        void listViewReset();

        void responseKindergartenAllData(TimelineListV2ParseBean bean);

        void toastError(int resId);

        void setEmptyView();

        void jumpToClassChatDetail(Intent result);

        void notifyDataSetChanged();

        /**
         * The only method here that returns a value; the meaning of the boolean and of the reflash
         * flag is left to implementations.
         */
        boolean setTimelineHomeHeader(KindergartenStyleBean styleBean, boolean reflash);

        void removeEmptyView();

        void showOnFailView();

    }

    /**
     * Every method is void except canPraise. Besides user actions it takes lifecycle calls:
     * onResume, onPause, onStop and release.
     */
    interface TimelinePresenter {
        void requestTimeline(String classId);

        void handleActivityResult(int requestCode, Intent result);

        void showItemMenu(Context context, ClassChatItemDataBean bean, int position);

        void requestReply(String userId, String index);

        void openWebPage(String url);

        /**
         * The reply index is a String here, as it is in requestReply, whereas deleteReply takes an
         * int index.
         */
        void sendReply(String checkinId, String index, String content, String emotion, ClassChatItemDataBean.ReplyData data);

        void requestLikeStatus(String userId, String timelineId, int number);

        void handleBanners(TeacherBannersParseBean bean);

        void handleDeleteResult(BaseBean bean);

        void loadFirstPage();

        /**
         * Three paging entry points: one position, a start-to-end range, or a position with page
         * size and load type.
         */
        void loadPage(int position);

        void loadPageRange(int startPosition, int endPosition);

        void loadPageWithSize(int loadPosition, int pageSize, int loadType);

        void handleBasisResult(BaseBean bean);

        void handleFeed(TimelineFeedParseBean bean);

        void handleFeedToList(TimelineFeedParseBean bean, XExpandableListView listView);

        void handleLike(TimelineLikeParseBean bean);

        /**
         * handleListToView and handleFeedToList take the list view directly, so their
         * implementations can update it without going through ClassHomeView.
         */
        void handleListToView(TimelineListV2ParseBean bean, XExpandableListView listView, boolean checkClass);

        void handleListV2(TimelineListV2ParseBean bean);

        void handleBaseResult(BaseBean bean);

        void requestUnlike(String checkinId, String timelineId);

        void requestKindergartenList(boolean switchType, String classid);

        void requestClassList(boolean switchType,int pageSize, int loadType,String classId);

        /**
         * The widest request signature; requestClassList takes a subset of these values and
         * requestKindergartenList only switchType and classid.
         */
        void requestList(boolean switchType, int loadType, int loadPosition, int pageSize, String classId);

        void onResume();

        void onPause();

        void refresh();

        void handleRefreshList(TimelineListV2ParseBean bean);

        void praiseItem(ClassChatListBean bean);

        void changeStatus(int position, int status);

        void release();

        void changeCount(int position, int count);

        void checkListBean(ClassChatListBean bean);

        void onStop();

        void cancelListBean(ClassChatListBean bean);

        void updateListBean(ClassChatListBean bean);

        void syncListBean(ClassChatListBean bean);

        void handleIntentResult(int requestCode, Intent result);

        boolean canPraise(ClassChatListBean listbean);

        void unpraiseItem(ClassChatListBean listBean);

        void updateStatus(int position, int status);

        void updateCount(int position, int msgCount, int likeCount);

        /**
         * Content is untyped varargs, so the number and order of values is unchecked by the
         * compiler and callers must match what the implementation reads.
         */
        void sendComment(ClassChatListBean listBean, Object... content);

        /**
         * Takes both the item and the reply to remove, plus the reply's int index.
         */
        void deleteReply(ClassChatItemDataBean bean, ClassChatItemDataBean.ReplyData replyData, int index);

        void bindListBean(ViewHelper holder, ClassChatListBean listBean);

        void deleteItem(ClassChatItemDataBean bean);

        void hideItem(ClassChatItemDataBean bean);
    }

    /**
     * Every method is void; they take plain ids, counts and Intents rather than parsed beans.
     */
    interface ChatListView {

        void showDeleteDialog(Context context, boolean hide, String checkinId, String timelineId);

        void showUserInfo(Context context, String babyId, String userId);

        void showClassDialog(Context context, boolean isTeacher, String classId, String timelineId);

        /**
         * Same parameter shape as startActivityWithResult: a context, an int request code, then
         * the Intent.
         */
        void startActivityForResult(Context context, int requestCode, Intent extra);

        void openClassDetail(String classId, String timelineId, String sourceDesc);

        void openTimeline(String timelineId, String userId);

        void showReplyDialog(Context context, String userid, String kindergartenId, int errorMessage);

        /**
         * Counter updates come in several shapes; updateFavoriteState and updateDiscussState share
         * one (timelineId, likecount, discuss, checkinId) order, while this one puts discuss last.
         */
        void updateTimelineState(String timeLineId, int likecount, int commmentcount, int discuss);

        void updateReplyState(String checkinId, int discuss, int like, int commentcount, String timelineId);

        void updateLikeCount(String timelineId, int likecount, int commmentcount);

        void updateCommentCount(String timelineId, int likecount, int commmentcount, String devicetoken);

        void onLoadMore();

        void onRefresh();

        void onLoadComplete();

        /**
         * The two refresh methods order their paging values differently: here loadmore comes
         * before isGetLatest and alllastid is last, while refreshKindergartenList puts classid
         * second and loadmore last.
         */
        void refreshClassList(boolean needstop, int pagination, String loadmore, int isGetLatest, int localcount, String alllastid);

        void refreshKindergartenList(boolean needstop, String classid, int pagination, int isGetLatest, String alllastid, String loadmore);

        void startActivityWithResult(Context context, int requestcodeClasschatclick, Intent timelineintent);

        /**
         * The reply request result goes to the caller's HttpCallback rather than to a method of
         * this interface.
         */
        void bindReplyHolder(String checkinId, HttpCallback replyHolderController);

        void showToast(String message);

        void showErrorToast(String devicetoken);

        void updateFavoriteState(String timelineId, int likecount, int discuss, String checkinId);

        void updateDiscussState(String timelineId, int likecount, int discuss, String checkinId);
    }
}
