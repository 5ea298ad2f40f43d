/*
 * Drives a topic detail screen. start() fetches the topic named by the intent that init() read,
 * shows it, then loads the first page of posts through the first-tab path. Posts are paged into
 * the inherited timeline adapter. The page, pageSize and loading fields are shared by the tab
 * handlers, the load-more listener and the response callbacks, so only one posts request runs at a
 * time. Like and reply actions call the community API and patch the matching adapter item in place
 * rather than reloading. init() must run before start(), because start and the handlers use the
 * view, activity, checkin class and topic name it sets.
 */
package com.ralvodor.module.home.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.hottopic.TopicDetailContract;
import com.ralvodor.hottopic.TopicDetailView;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.home.classtimeline.TimelineItemHandler;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.TopicDetailParseBean;
import com.ralvodor.parseBean.TopicPostsParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineFeedListParseBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.wallet.R;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * 功能：班级圈相关
 */
 class TopicDetailPresenter extends TimelineItemHandler implements TopicDetailContract.Presenter {

    /**
     * 1-based page of posts. Load more increments it and a tab switch resets it to 1. After a
     * failed request beyond the first page it is stepped back by one, so the next load more asks
     * for the same page again.
     */
    private int page = 1;
    /**
     * Value sent as the pageSize argument of getTopicPosts. The first tab sets it to 2 and the
     * second tab to 1, and paging never changes it.
     */
    private int pageSize = 1;

    private FrameBaseActivity activity;
    private TopicDetailView view;

    private ConfirmDialog dialog;

    /**
     * Class read from GlobalState in init(). Its checkin value tags each post converted for the
     * adapter, and the whole bean is passed to the publish screen.
     */
    private CheckinClassBean checkin;

    /** Set when this page opens the reply screen; the page sends only a reply it started. */
    boolean replying;

    /**
     * Same object as the source handed to the superclass, kept under its topic type for the detail
     * and posts requests.
     */
    private final TopicDataSource topicModel;

    public TopicDetailPresenter(RefreshLayout container, TimelineAdapter<TimelineBean> adapter, TopicDataSource source) {
        super(container, adapter, source);
        topicModel = source;

        // Pull-to-refresh is off, so the list only grows through load more; reloading happens
        // through the tab handlers.
        container.setPullEnabled(false, false);
        container.setLoadMoreEnabled(true);
        container.setOnPullListener(new RefreshLayout.OnPullListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Ignores load more while a request is in flight, so page is not advanced without
                // a matching request.
                if (loading) {
                    return;
                }
                page++;
                loadPosts();
            }
        });

    }

    public void init(FrameBaseActivity activity, Intent intent, TopicDetailView view) {
        this.activity = activity;

        this.view = view;

        // Falls back to an empty bean when no class is selected, so later reads of getCheckin()
        // and kindergartenid have an object to read from.
        checkin = GlobalState.currentCheckinClass;
        if (checkin == null) {
            checkin = new CheckinClassBean();
            LogUtil.e("selectCheckin is null");
        }

        // The topic name keys both the detail and posts requests; getStringExtra gives null when
        // the extra is absent.
        topicName = intent.getStringExtra("topicName");
    }

    private String topicName;
    /**
     * Last detail response; showActivityRule and publish do nothing until it is set and
     * successful.
     */
    private TopicDetailParseBean topicDetail;

    @Override
    public void start() {
        view.showLoading(true);
        topicModel.getTopicDetail(topicName, new HttpCallback() {

            @Override
            public void onFailure(int statusCode, Throwable error) {

                view.showError();
            }

            @Override
            public void onSuccess(int statusCode, String response) {

                // A null parse result and an unsuccessful flag both show the error state; only a
                // good response shows the topic and then loads page one of the first tab.
                topicDetail = GsonUtil.fromJson(response, TopicDetailParseBean.class);

                if (topicDetail == null || !topicDetail.isSuccess()) {
                    view.showError();
                    return;
                }
                view.showTopic(topicDetail.data.topic);
                onFirstTabSelected();
            }
        });
    }

    /**
     * True from the moment a posts request is sent until its callback finishes; it blocks load
     * more, tab switches and overlapping requests.
     */
    private boolean loading;

    private void loadPosts() {
        if (loading) {
            return;
        }

        // Set before the request is issued, so a second call made before the callback runs is
        // turned away.
        loading = true;

        topicModel.getTopicPosts(topicName, pageSize, page, new HttpCallback() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Stops the load-more spinner and undoes the page increment; for example, a failed
                // page 3 leaves page at 2 so the next load more retries page 3.
                view.getRefreshLayout().finishLoading();
                if (page > 1) {
                    page--;
                }
                // With nothing on screen the whole view shows the error state; with posts already
                // shown, only a toast is raised and the list is kept.
                if (adapter.getDataCount() == 0) {
                    view.showError();
                } else {
                    ToastUtils.showResToast(R.string.bm_cus_fail_tips);
                }
                loading = false;
            }

            @Override
            public void onSuccess(int code, String response) {
                TopicPostsParseBean topicPosts = GsonUtil.fromJson(response, TopicPostsParseBean.class);
                showPosts(topicPosts);
                loading = false;
            }
        });
    }

    private void showPosts(TopicPostsParseBean bean) {
        view.showLoading(false);
        view.getRefreshLayout().finishLoading();
        // A parse failure is handled like a request failure: the page step is undone and the error
        // state is shown, even when earlier pages are on screen.
        if (bean == null || !bean.isSuccess()) {
            if (page > 1) {
                page--;
            }
            view.showError();
            return;
        }

        // Page one replaces the list, which is how a tab switch discards the other tab's posts.
        if (page == 1) {
            adapter.clearData();
        }

        List<ClassChatListBean> timelineList = bean.data.posts;

        // size is the number of posts in this page. It decides whether anything is appended and,
        // below, whether load more is marked finished.
        int size = ClickGuard.size(timelineList);
        if (size > 0) {
            // Posts are converted to timeline items tagged with the current checkin value before
            // being appended.
            adapter.addData(TimelineFeedListParseBean.listMainInClass(timelineList, checkin.getCheckin(), null));
        }

        adapter.notifyDataSetChanged();

        if (page == 1) {
            // scroll back to the top once the first page is shown
            view.getRefreshLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.getRefreshLayout().scrollToPosition(0);
                }
            }, 100L);
        }

        // An empty list after page one shows the empty state and disables load more. Otherwise
        // load more stays on but is marked finished when this page added no posts, for example
        // page 4 returning zero posts.
        if (adapter.getDataCount() == 0) {
            view.showEmpty(true);
            view.getRefreshLayout().setLoadMoreEnabled(false);
        } else {
            view.showEmpty(false);
            view.getRefreshLayout().setLoadMoreEnabled(true);
            view.getRefreshLayout().setNoMoreData(size == 0);
        }
    }

    @Override
    public void onBackClick() {
        if (activity != null)
            activity.finish();
    }

    @Override
    public void onFirstTabSelected() {
        // A tab tap during a load is refused with a toast rather than queued, so page and pageSize
        // never change under an in-flight request.
        if (loading) {
            ToastUtils.showToast("正在加载，请稍候");
            return;
        }

        // 重新加载
        view.selectTab(0);

        // Resets paging; the adapter is cleared when the page-one response arrives.
        page = 1;
        pageSize = 2;
        loadPosts();
    }

    @Override
    public void onSecondTabSelected() {
        if (loading) {
            ToastUtils.showToast("正在加载，请稍候");
            return;
        }

        // 重新加载
        view.selectTab(1);

        page = 1;
        pageSize = 1;
        loadPosts();
    }

    @Override
    public boolean canShowMore(TimelineBean bean) {
        return false;
    }

    @Override
    public boolean isShowFooter() {
        return false;
    }

    @Override
    public void showActivityRule() {
        // Needs a successful topic detail and non-empty rule text; otherwise the tap does nothing.
        if (topicDetail == null || !topicDetail.isSuccess()) {
            return;
        }

        String activityRule = topicDetail.data.topic.activityRule;
        if (TextUtils.isEmpty(activityRule)) {
            return;
        }

        // The dialog is stored in the field before show(), so its button listener dismisses this
        // same instance.
        dialog = new ConfirmDialog(
            activity, new DialogConfirmBean().setBtnType(1).setmContent(activityRule).setmOnClickBtn(new DialogClickListener() {
            @Override
            public void onClick(View v, int action) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }));
        dialog.show();
    }

    @Override
    public void openHistory() {
        HotTopicHistoryActivity.start(activity);
    }

    @Override
    public void publish() {
        // Does nothing until the topic detail has loaded successfully; an ended topic only shows a
        // toast.
        if (checkin == null || topicDetail == null || !topicDetail.isSuccess()) {
            return;
        }

        if (topicDetail.data.topic.isEnded()) {
            ToastUtils.showToast("活动已经结束啦");
            return;
        }

        // Opens the publish screen with the publish type, the class's kindergarten id and the
        // whole checkin bean as extras.
        activity.startActivity(new Intent(activity,  PublishInClassActivity.class).putExtra("PUBLISH_TYPE", "TYPE_DONGTAI")
                .putExtra("CheckinKid", checkin.kindergartenid).putExtra("checkin", checkin));
    }

    @Override
    public void setStatusBarFontColor(boolean showBlackStatusIcon) {
        activity.setStatusBarFontColor(showBlackStatusIcon);
    }

    @Override
    public void onLikeClick(Context context, TimelineBean itemData, int position) {
        final ClassChatItemDataBean data = itemData.chatListBean.data;
        final String postId = itemData.chatListBean.sourceid;
        int length = postId.length();
        // plateId is the last eight characters of the post id; for example, a 12-character id
        // gives characters 4 through 11.
        final String plateId = postId.substring(length - 8, length);
        RequestParams p = new RequestParams();
        p.put("post_id", postId);
        p.put("plate_id", plateId);
        // The current liked state picks the endpoint: a liked item calls the cancel-like API, any
        // other item calls the like API.
        int msgId = data.isLiked() ? com.ralvodor.teacher.R.string.api_like_cancelLike_post
                : com.ralvodor.teacher.R.string.api_like_post;
        HttpManager.getInstance().requestCommunityGet(msgId, p, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                if (bean != null && bean.isSuccess()) {
                    // The current user's openid is both the memberid added to the like list and
                    // the key used to remove entries from it.
                    String openid = SharedPrefs.getString("openid", "");
                    if (statusCode == com.ralvodor.teacher.R.string.api_like_post) {
                        // Liking marks the item liked and appends an entry carrying the openid and
                        // the item's user nick, creating the list first if it is null.
                        data.liked = "1";
                        if (data.like == null) {
                            data.like = new ArrayList<>();
                        }
                        ClassChatItemDataBean.LikeData likeData = new ClassChatItemDataBean.LikeData();
                        likeData.memberid = openid;
                        likeData.nick = itemData.user.nick;
                        data.like.add(likeData);

                        TaskRewardUtils.completeTask(15, likeData.imid);
                    } else {
                        data.liked = "0";
                        if (!ClickGuard.isEmpty(data.like)) {
                            // Unliking removes every entry with the user's openid through the
                            // iterator, which avoids a ConcurrentModificationException from
                            // removing during the loop.
                            Iterator<ClassChatItemDataBean.LikeData> iterator = data.like.iterator();
                            while (iterator.hasNext()) {
                                ClassChatItemDataBean.LikeData like = iterator.next();
                                if (ClickGuard.isEqual(like.memberid, openid)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    // Recomputes the item's local display data from the updated like list before
                    // the adapter redraws.
                    TimelineFeedListParseBean.updateItemLocal(adapter.getDataList(), position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onQuickReply(Context context, TimelineBean itemData, int position) {
        // The inherited checkGraduated check can stop the action before the reply screen opens.
        if (checkGraduated(context, itemData)) {
            return;
        }

        replying = true;
        // The reply bean carries the item position, so the sent reply can later be attached to the
        // right adapter item.
        QuickReplyActivity.start(context, new TimelineReplyBean(itemData).setTimelineid(ColorUtils.toLong(itemData.chatListBean.data.timelineid))
                    .setSourcetype(itemData.chatListBean.sourcetype).setSourceid(itemData.chatListBean.sourceid).setItemPosition(position));
    }

    @Override
    public void onReplyToReply(Context context, ClassChatItemDataBean.ReplyData replyData, TimelineBean itemData, int position) {
        if (checkGraduated(context, itemData)) {
            return;
        }

        replying = true;
        // Same as a quick reply, plus the quoted reply id and the item's childPos as
        // replyPosition, which later makes addReplyLocal fill in the quote fields.
        QuickReplyActivity.start(context, new TimelineReplyBean(itemData).setQuoteid(ColorUtils.toLong(replyData.replyid))
                .setTimelineid(ColorUtils.toLong(itemData.chatListBean.data.timelineid)).setSourcetype(itemData.chatListBean.sourcetype)
                .setSourceid(itemData.chatListBean.sourceid).setItemPosition(position).setReplyPosition(itemData.childPos));

    }

    /**
     * Sends the reply and, only on a successful parsed response, appends it locally to the item at
     * bean.itemPosition instead of reloading posts.
     */
    public void sendReply(final TimelineReplyBean bean) {
        final String postId = bean.sourceid;

        RequestParams p = new RequestParams();
        p.put("quoteid", bean.quoteid);
        p.put("content", bean.content);
        p.put("post_id", postId);
        p.put("pics", bean.vpic);
        p.put("pic_sizes", bean.size);
        HttpManager.getInstance().requestCommunityGet(com.ralvodor.teacher.R.string.api_teacher_reply_add, p, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                TopicReplyListParseBean replyParseBean = GsonUtil.fromJson(response, TopicReplyListParseBean.class);
                if (replyParseBean != null && replyParseBean.isSuccess()) {
                    addReplyLocal(bean, replyParseBean.reply);

                    TaskRewardUtils.completeTask(14, postId);
                }
            }
        });
    }

    private void addReplyLocal(final TimelineReplyBean replyBean, TopicReplyListParseBean.Reply reply) {
        List<TimelineBean> list = adapter.getDataList();

        // The item is looked up by the position recorded when the reply screen was opened.
        TimelineBean bean = list.get(replyBean.itemPosition);

        ClassChatItemDataBean.ReplyData data = new ClassChatItemDataBean.ReplyData();
        // The server's reply id fills both replyid, as text, and sourceid. Content, images and
        // sizes come from what the user sent, not from the response.
        data.replyid = String.valueOf(reply.replyid);
        data.sourceid = reply.replyid;
        data.nick = reply.nick;
        data.status = String.valueOf(reply.status);
        data.content = replyBean.content;
        data.memberid = SharedPrefs.getString("openid", "");
        data.checkinid = replyBean.bean.user.checkinid;

        data.vpic = replyBean.vpic;
        data.size = replyBean.size;

        // Quote fields are filled only for a non-negative replyPosition, which onReplyToReply sets
        // and onQuickReply leaves at the bean's default.
        if (replyBean.replyPosition >= 0) {
            data.quoteid = replyBean.bean.reply.replyid;
            data.quotename = replyBean.bean.reply.nick;
            data.quotememberid = replyBean.bean.reply.memberid;
        }

        bean.chatListBean.data.reply_data.add(data);

        // Recomputes the item's display data after the new reply is added, then redraws.
        TimelineFeedListParseBean.updateItemLocal(list, replyBean.itemPosition);

        adapter.notifyDataSetChanged();
    }

}
