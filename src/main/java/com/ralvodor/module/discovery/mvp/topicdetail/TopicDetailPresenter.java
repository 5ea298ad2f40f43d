/*
 * Drives a community post detail screen. start reads the post identity from the launching intent
 * and builds the page URL, then asks the model for the post detail; its callback fills the title
 * bar and like state and hands the page to the provider. Replies come back through two shared
 * callbacks, type 0 for refresh and type 1 for load-more, which fill the adapter and also receive
 * post and reply delete answers. postId, plateId, oldPostId and isNewPost are set from the intent
 * and updated by reply answers, and the share, like, report and delete calls all read that shared
 * state. initViews must run before start, because loading uses the provider and the callbacks use
 * the adapter that it creates.
 */
package com.ralvodor.module.discovery.mvp.topicdetail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.module.discovery.adapter.ReplyListData;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.module.discovery.mvp.model.TopicDetailModel;
import com.ralvodor.module.discovery.mvp.provider.ProviderProxy;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.ViewUtils;
import com.easemob.util.NetUtils;

import app.data.prefs.SharedPrefs;

import java.util.HashMap;

public class TopicDetailPresenter implements TopicDetailContract.Presenter {
    /**
     * These config keys are passed to AppUtils2.getUrl to look up the community CDN base and the
     * community API base.
     */
    private static final String SERVER_API_COMMUNITY_CDN = "SERVER_API_COMMUNITY_CDN";
    private static final String SERVER_API_COMMUNITY = "SERVER_API_COMMUNITY";
    /**
     * Separates the post id from the plate id in new-community ids and in the id handed to
     * sharing, as in P1___X9.
     */
    private static final String POST_ID_SEPARATOR = "___";
    private Activity activity;

    TopicDetailContract.TopicDetailView view;

    /**
     * Set by loadPostFromIntent; showTopic replaces it with a non-empty post detail before the
     * page is loaded.
     */
    private String detailUrl;

    private String postId;
    /**
     * Set only when an old-community post is opened by id. It then goes to the reply requests, to
     * the old-style share URL, and to the duration report when postId is empty.
     */
    private String oldPostId;

    private String plateId;

    private String openId;

    /**
     * Created in initViews. It holds the replies for both the hot and newest tabs and keeps page
     * counts per type.
     */
    ReplyListData adapter;

    /**
     * True unless the intent opens an old-community post; it selects the share URL form and is
     * passed to the reply requests.
     */
    private boolean isNewPost;

    private TopicDetailModel model;
    /**
     * Recomputed on each reply answer by comparing the stored openid with the post's memberid.
     */
    private boolean isOwnPost;
    /**
     * The post from the latest reply answer; share does nothing until it is set.
     */
    private TopicReplyListParseBean.Post post;

    private ProviderProxy provider;
    /**
     * showTopic can run twice, first from the intent and then from the detail answer. This flag
     * makes the provider load a URL only once per loadAll.
     */
    private boolean pageLoaded;
    /**
     * Null until the detail answer arrives, so canDeletePost returns false before then.
     */
    private TopicDetailBean topicDetail;
    /**
     * startTime is stamped in loadPostFromIntent and endTime in reportPageDuration, so the
     * reported span runs from start until that call.
     */
    private CommunityDurationEvent durationEvent = new CommunityDurationEvent();

    public TopicDetailPresenter(Activity activity, TopicDetailContract.TopicDetailView topicDetailViewDelegate) {
        this.activity = activity;
        this.view = topicDetailViewDelegate;
        model = new TopicDetailModel();
    }

    /**
     * Must run before start: it creates the adapter and the provider that wraps containerView.
     */
    public void initViews(ListView listView, ViewGroup containerView) {
        adapter = new ReplyListAdapter(activity, null);
        listView.setAdapter(adapter);
        provider = new ProviderProxy(containerView, this);
    }

    @Override
    public void start() {
        // The intent must be read first, because the requests in loadAll use postId, plateId and
        // detailUrl set there.
        loadPostFromIntent();
        loadAll();
    }

    private void loadPostFromIntent() {
        durationEvent.startTime = TimeTracker.now();
        UmengEventTracker.getInstance().communityHomepageMode = 1;
        UmengEventTracker.getInstance().communityMoreMode = 1;
        view.setLoadingVisible(true);

        Intent intent = activity.getIntent();

        String from = intent.getStringExtra("COMMUNITY_POST_SOURCE");


        String cdnUrl = AppUtils2.getUrl(activity, SERVER_API_COMMUNITY_CDN);
        // Base page URL ending in post_id=; buildPostUrl appends postId and plate_id to it, and
        // only new-community posts use it.
        StringBuilder sb = new StringBuilder();
        sb.append(cdnUrl)
                .append("index_lazy.html?v=1472126540564")
                .append("&openid=").append(SharedPrefs.getString("openid", "")).append("&from=").append(from).append("&post_id=")
                .append(getShareParams());
        isNewPost = true;

        // Compared later with post sources and member ids; it is an empty string when no openid is
        // stored.
        openId = SharedPrefs.getString("openid", "");

        Boolean isNewCommunity = intent.getBooleanExtra("COMMUNITY_IS_NEW", false);
        String id = intent.getStringExtra("id");
        postId = intent.getStringExtra("post_id");
        plateId = intent.getStringExtra("plate_id");

        String url = null;

        // With no post_id extra, the id extra decides the case. An old post keeps its id and gets
        // its detail URL from the old-post API, while a new-community id is split into its parts.
        if (TextUtils.isEmpty(postId)) {
            if (!isNewCommunity) {
                oldPostId = id;
                isNewPost = false;
                HashMap<String, String> urls = new HashMap<>();
                urls.put("post_old_id", oldPostId);
                url = HttpManager.getInstance().buildCommunityUrl(R.string.api_teacher_post_old_detail, urls);
            } else {
                // new-community ids have the form postId___plateId
                String[] splitId = id.split(POST_ID_SEPARATOR);
                // An id without the separator skips the rest and leaves detailUrl unset. For
                // P1___X9, postId becomes P1 and plateId becomes X9.
                if (splitId.length <= 1) {
                    return;
                }
                plateId = splitId[1];
                postId = splitId[0];
            }
        }

        // Only new-community posts get here; with no post id at all, the view shows the deleted
        // state and detailUrl stays null.
        if (TextUtils.isEmpty(oldPostId)) {
            if (!TextUtils.isEmpty(postId)) {
                url = buildPostUrl(sb);
            } else {
                view.showPostDelete();
            }
        }
        detailUrl = url;
        LogUtil.debug("社区详情--url == " + url);
    }


    private void loadAll() {
        // Cleared so that the next showTopic loads the page again, which reloadAll depends on.
        pageLoaded = false;
        loadTopicFromIntent();
        requestPostDetail();
    }

    private void loadTopicFromIntent() {
        int type = activity.getIntent().getIntExtra(TopicDetailContract.INTENT_TOPIC_SOURCE, -1);
        String detail = activity.getIntent().getStringExtra(TopicDetailContract.INTENT_TOPIC_POSTDETAIL);
        // The bean and raw detail are null here, so only the page URL is loaded; the title is
        // bound later by the detail answer.
        if (type != -1 && detail != null) {
            if (isSecondPage(type)) {
                //标题栏和帖子内容并发请求
                LogUtil.debug("标题栏和帖子内容并发请求");
                showTopic(false, null, null, detail);
            }
        }
    }

    private void requestPostDetail() {
        int type = activity.getIntent().getIntExtra(TopicDetailContract.INTENT_TOPIC_SOURCE, -1);
        String detail = activity.getIntent().getStringExtra(TopicDetailContract.INTENT_TOPIC_POSTDETAIL);
        // Same condition as loadTopicFromIntent: when the page was already shown from the intent,
        // the model's cache-backed load is used.
        if (isSecondPage(type) && detail != null) {
            model.loadPostDetailWithCache(false, postId, plateId, new TopicDetailCallback());
        } else {
            model.loadPostDetail(false, postId, plateId, new TopicDetailCallback());
        }
    }

    /**
     * isSameOpenId is handed to the provider. The topic is bound only when both the bean and its
     * raw JSON are given. The page loads only on the first call after loadAll, from postDetail
     * when it is non-empty and otherwise from detailUrl.
     */
    private void showTopic(boolean isSameOpenId, TopicDetailBean topicDetailBean, String detail, String postDetail) {
        topicDetail = topicDetailBean;
        provider.ensureProvider(isSameOpenId);

        if (topicDetailBean != null && detail != null) {
            if (activity.getIntent().getBooleanExtra("COMMUNITY_PLATE", false)) {
                provider.setPlateId(plateId);
            }
            provider.bindTopic(topicDetailBean, detail);
        }

        if (!pageLoaded) {
            pageLoaded = true;
            if (!TextUtils.isEmpty(postDetail)) {
                detailUrl = postDetail;
            }
            // The second argument is true when no post detail replaced detailUrl.
            provider.loadUrl(detailUrl, TextUtils.isEmpty(postDetail));
            LogUtil.debug("开始加载网页帖子");
        }
    }

    /**
     * Asks for the hot replies with the first page, and for the shown mode's next page with its own
     * cursor; the other mode's answer would land in the shown list, so it loads its own pages when
     * its tab is shown (refreshReplies).
     */
    private void reloadReplies() {
        int nextPage = adapter.getPageInfo().currentPage + 1;
        long time = adapter.getPageInfo().lastTime;
        // currentPage 0 gives nextPage 1, so the hot replies are asked for together with the first
        // page.
        if (nextPage == 1) {
            requestHotReplies();
        }
        requestReplies(false, nextPage, time, adapter.isHotMode());
    }

    @Override
    public void loadMore() {
        view.loadComplete();
        reloadReplies();
    }

    public void loadNextPage(boolean isShowHot) {
        // Asks for the page after the current one, with the stored cursor, in the adapter's
        // current mode.
        requestReplies(isShowHot, adapter.getPageInfo().currentPage + 1, adapter.getPageInfo()
                .lastTime, adapter.isHotMode());
    }

    /**
     * isHotMode selects hot mode. The model reports results through refreshCallback (type 0) or
     * loadMoreCallback (type 1).
     */
    private void requestReplies(boolean isShowHot, int currentPage, long time, boolean isHotMode) {
        model.loadReplies(false, postId, oldPostId, currentPage, isHotMode, time, isNewPost, refreshCallback, loadMoreCallback);
    }

    private HttpCallback hotListCallback = new HttpCallback() {
        @Override
        public void onSuccess(int responseId, String result) {
            TopicReplyListParseBean parser =
                    (TopicReplyListParseBean) GsonUtil.fromJsonSafe(result, TopicReplyListParseBean.class);
            // A failed parse or an error answer leaves the hot list as it was.
            if (parser != null && parser.isSuccess()) {
                view.showHotList(parser.replies);
            }
        }
    };

    private void requestHotReplies() {
        model.loadHotReplies(false, postId, hotListCallback);
    }

    /**
     * Appends to the builder from loadPostFromIntent, which ends in post_id=. With no plate id,
     * the last eight characters of postId become the plate id, so postId needs at least eight
     * characters; for abcd12345678 it gives 12345678.
     */
    private String buildPostUrl(StringBuilder sb) {
        sb.append(postId);
        sb.append("&plate_id=");
        if (TextUtils.isEmpty(plateId)) {
            plateId = postId.substring(postId.length() - 8);
        }
        sb.append(plateId);
        return sb.toString();
    }

    private class TopicDetailCallback extends HttpCallback implements ViewUtils.LoadingRetryCallback {
        @Override
        public void onSuccess(int responseId, String result) {
            // an empty or cache-marker-only response means the post does not exist
            if (TextUtils.isEmpty(result) ||
                    "{}".equals(result) || "{\"isFromCache\":false}".equals(result) ||
                    "{\"isFromCache\":true}".equals(result)
                    ) {
                view.showPostNoExit();
                return;
            }

            TopicDetailBean topicDetailBean = (TopicDetailBean) GsonUtil.fromJsonSafe(result, TopicDetailBean.class);
            // Unparsable JSON is handled like a network failure and shows the retry view.
            if (topicDetailBean == null) {
                onFailure(responseId, null);
                return;
            }
            // handleErrorCode has already shown the matching state, so nothing more is shown.
            if (!handleErrorCode(topicDetailBean)) {
                return;
            }
            if (topicDetailBean.post == null) {
                view.showPostNoExit();
                return;
            }

            view.showTtitleBar(topicDetailBean);
            view.showPostLike(topicDetailBean);
            view.updateCommentLikeCount(topicDetailBean.post.replyLikeCount);


            // The raw result is passed on as the topic JSON, and the post's source is compared
            // with the stored openid.
            showTopic(isSameOpenId(topicDetailBean.post.source), topicDetailBean, result, topicDetailBean.post.postDetail);

        }

        @Override
        public void onFailure(int responseId, Throwable tr) {
            // The flag is true once a reply page is loaded; retrying reloads the whole screen.
            view.showFailView(adapter, adapter.getPageInfo().currentPage > 0, this);
        }

        @Override
        public void onRetry() {
            reloadAll();
        }
    }

    /**
     * type 0 comes from refreshCallback and type 1 from loadMoreCallback. Post info is updated
     * even when an error code stops the replies from showing.
     */
    private void onRepliesLoaded(String result, int type) {
        TopicReplyListParseBean parseBean = GsonUtil.fromJson(result, TopicReplyListParseBean.class);
        if (parseBean == null) {
            return;
        }
        if (handleErrorCode(parseBean)) {
            showReplies(parseBean, type);
        }
        updatePostInfo(parseBean);
        LogUtil.logJson(result);
    }

    private void updatePostInfo(TopicReplyListParseBean parseBean) {
        post = parseBean.post;
        if (post != null) {
            // Relies on openId set by loadPostFromIntent; a null memberid gives false.
            isOwnPost = openId.equals(post.memberid);
            postId = post.post_id;
            // Same derivation as in buildPostUrl: when no plate id is known, the last eight
            // characters of the returned post id are used.
            if (TextUtils.isEmpty(plateId)) {
                if (!TextUtils.isEmpty(postId)) {
                    plateId = postId.substring(postId.length() - 8);
                }
            }
        }
    }

    private void showReplies(TopicReplyListParseBean parseBean, int type) {
        // Totals are stored per type before the empty check, so an empty page still updates them.
        adapter.setTotalPage(parseBean.total_page, type);
        adapter.setTotalCount(parseBean.total_count, type);
        // An empty page stops further loading; the no-reply state shows only when nothing is
        // listed at all.
        if (ClickGuard.isEmpty(parseBean.replies)) {
            view.setPullLoadEnable(false);
            if (adapter.getCount() == 0) {
                //NoData
                view.setHasReply(false);
            }
            return;
        }

        adapter.addReplies(type, parseBean.replies);
        adapter.setCurrentPage(type);
        if (type == 1) {
            // Only load-more answers move the cursor, which is taken from the first reply's
            // creation time.
            adapter.setCursor(parseBean.replies.get(0).createdatetime);
        }
        view.updateCommentCount(parseBean.total_count);

        // The end marker shows when the page has fewer than 20 replies or the list holds the
        // total. A page of 15 replies shows it, and so do 40 listed of 40.
        view.showNoResultView(parseBean.replies.size() < 20 || adapter.getCount() >= adapter
                .getPageInfo().totalCount);
        view.setHasReply(adapter.getCount() > 0);

    }

    /**
     * Shared by reply loads and by post and reply deletes. responseId picks the handler, and only
     * reply-load failures show the retry view.
     */
    abstract class RepliesCallback extends HttpCallback implements ViewUtils.LoadingRetryCallback {
        @Override
        public void onSuccess(int responseId, String result) {
            switch (responseId) {
                case R.string.api_teacher_post_old_replies:
                case R.string.api_teacher_post_replies: {
                    onRepliesResult(result);
                    break;
                }
                case R.string.api_teacher_post_delete: {
                    onPostDeleted(result);
                    break;
                }
                case R.string.api_teacher_reply_delete: {
                    onReplyDeleted(result);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int responseId, Throwable tr) {
            switch (responseId) {
                case R.string.api_teacher_post_old_replies:
                case R.string.api_teacher_post_replies: {
                    view.showFailView(adapter, adapter.getPageInfo().currentPage > 0, this);
                    break;
                }
                default:
                    break;
            }
        }

        public abstract void onRepliesResult(String result);

        @Override
        public void onRetry() {
            reloadAll();
        }
    }

    private RepliesCallback refreshCallback = new RepliesCallback() {
        @Override
        public void onRepliesResult(String result) {
            onRepliesLoaded(result, 0);
        }
    };

    private RepliesCallback loadMoreCallback = new RepliesCallback() {
        @Override
        public void onRepliesResult(String result) {
            onRepliesLoaded(result, 1);
        }
    };


    private boolean isFirstPage(int type) {
        return type == 1;
    }

    /**
     * Source type 2 marks an intent that carries a preloaded post detail.
     */
    private boolean isSecondPage(int type) {
        return type == 2;
    }


    /**
     * Starts from the post title. The provider's loaded detail can replace the content and set the
     * picture. The page's JS share data then replaces the title, content and URL, falling back to
     * the post title when its fields are empty, and fills the picture only when there is no
     * thumbnail.
     */
    public void share() {
        if (this.post == null) {
            return;
        }

        String shareTitle = post.title;
        String shareContent = post.title;
        String pictureUrl = "";

        TopicDetailBean postDetail = this.provider.getTopicDetail();
        String shareUrl = "";

        if (postDetail != null && postDetail.post != null && postDetail.post.content != null) {
            String content = postDetail.post.content;
            // Only content longer than 18 characters is used: line breaks are removed and the
            // first 18 characters get "...", so a 30-character text becomes 18 characters plus
            // "...". Shorter content leaves the title as the content.
            if (content.length() > 18) {
                content = content.replace("\n", "").trim();
                content = content.substring(0, Math.min(content.length(), 18));
                shareContent = content + "...";
            }
        }
        if (postDetail != null && postDetail.post != null && !ClickGuard.isEmpty(postDetail.post.thumbnail)) {
            pictureUrl = postDetail.post.thumbnail;
        }

        // getProvider is checked on its own, because the wrapper can exist while it returns null.
        if (adapter != null && provider.getProvider() != null) {
            JsCommunityParseBean jsBean = provider.getProvider().getShareDataFromJs();
            if (jsBean != null) {
                if (TextUtils.isEmpty(pictureUrl) && jsBean.pics != null && !jsBean.pics.isEmpty()) {
                    pictureUrl = jsBean.pics.get(0);
                }
                shareUrl = jsBean.share_url;
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareUrl = shareUrl + getShareParams();
                }
                shareTitle = jsBean.share_title;
                if (TextUtils.isEmpty(shareTitle)) {
                    shareTitle = post.title;
                }
                shareContent = jsBean.share_content;
                if (TextUtils.isEmpty(shareContent)) {
                    shareContent = post.title;
                }
            }
        }

        // New posts use the JS share URL, or else build a sharein page URL from postId and
        // plateId; the id passed on is postId___plateId.
        if (isNewPost) {
            if (TextUtils.isEmpty(shareUrl)) {
                String url = AppUtils2.getUrl(activity, SERVER_API_COMMUNITY_CDN);
                shareUrl = url + "sharein.html?v=1472126540564&post_id=" + postId + "&plate_id=" + plateId + getShareParams();
            }

            ShareUtil.share(activity,
                    3,
                    shareContent,
                    pictureUrl,
                    post.video_thum,
                    "",
                    7,
                    -1,
                    true,
                    shareTitle,
                    new String[]{postId + "___" + plateId, shareUrl, "COMMUNITY_SHARE_NEWCOMMUNITY"});
        } else {
            // Old posts always build their URL from the community API base, the share path string,
            // plateId and oldPostId, and ignore any JS share URL.
            String url = AppUtils2.getUrl(activity, SERVER_API_COMMUNITY);
            StringBuilder sb = new StringBuilder();
            sb.append(url)
                    .append(activity.getString(R.string.share_post)).append(plateId)
                    .append("/").append(oldPostId).append("?v=1472126540564");
            sb.append(getShareParams());

            ShareUtil.share(activity,
                    3,
                    shareContent,
                    pictureUrl,
                    post.video_thum,
                    "",
                    7,
                    -1,
                    true,
                    shareTitle,
                    new String[]{oldPostId, sb.toString(), "COMMUNITY_SHARE_OLD_NEWCOMMUNITY"});
        }
    }

    private String getShareParams() {
        return "";
    }


    /**
     * For codes 10001, 10002 and 10003 it shows the matching state and returns false; any other
     * code, success included, returns true.
     */
    private boolean handleErrorCode(BaseBean parseBean) {
        if (parseBean.errcode == 10001) {
            showEmptyState();
            return false;
        }
        if (parseBean.errcode == 10002) {
            view.showPostDelete();
            return false;
        }
        if (parseBean.errcode == 10003) {
            view.showPostNoExit();
            return false;
        }
        return true;
    }

    /**
     * Reached on code 10001. An empty list shows the no-reply state; a non-empty list stops
     * loading and shows the end marker.
     */
    private void showEmptyState() {
        if (adapter.getCount() == 0) {
            view.setHasReply(false);
        } else {
            view.setPullLoadEnable(false);
            view.showNoResultView(true);
        }
    }

    public boolean hasReplyPage(int type) {
        return adapter.hasPage(type);
    }

    /**
     * More can load only while pages remain and the list is short of the total. Page 2 of 3 with
     * 40 of 55 listed can load more; page 3 of 3 cannot.
     */
    public void updateLoadState() {
        boolean canLoadMore = ((adapter.getPageInfo().currentPage < adapter.getPageInfo().totalPage) && (adapter
                .getCount() < adapter.getPageInfo().totalCount));
        view.setPullLoadEnable(canLoadMore);
        view.showNoResultView(!canLoadMore);
    }

    /**
     * Returns false before initViews, when nothing can receive the content.
     */
    public boolean sendToWebView(String content) {
        if (adapter != null && provider != null) {
            provider.send(content);
            return true;
        }
        return false;
    }

    /**
     * Resets the page and the list, then loads the detail and the page again with the ids already
     * held; the intent is not read again.
     */
    private void reloadAll() {
        view.setLoadingVisible(true);
        if (provider != null) {
            provider.reset();
        }
        if (adapter != null) {
            adapter.clear();
        }
        loadAll();
    }

    @Override
    public void retry() {
        // The retry view gets refreshCallback, whose onRetry calls reloadAll.
        view.showFailView(adapter, adapter.getPageInfo().currentPage > 0, refreshCallback);
    }

    @Override
    public void hideTitle() {
        view.hideTitleBar();
    }

    @Override
    public void likeReply(int type, final TopicReplyListParseBean.Reply reply) {
        // When offline, a tap shows a toast and sends nothing.
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtils.showRes(R.string.topic_error_network);
            return;
        }
        model.likeReply(postId, plateId, reply.replyid, new HttpCallback() {
            @Override
            public void onSuccess(int responseId, String result) {
                BaseBean parseBean = (BaseBean) GsonUtil.fromJsonSafe(result, BaseBean.class);
                if (parseBean != null && parseBean.isSuccess()) {
                    // The isLike check keeps a repeated success from counting the same reply
                    // twice.
                    if (reply.isLike != 1) {
                        reply.isLike = 1;
                        reply.likeCount += 1;
                        view.addCommentLikeCount();
                        adapter.notifyDataSetChanged();
                        adapter.markReplyLiked(reply.replyid);
                    }
                }
            }
        });
    }

    @Override
    public void likePost() {
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtils.showRes(R.string.topic_error_network);
            return;
        }
        model.likePost(postId, plateId, new HttpCallback() {
            @Override
            public void onSuccess(int responseId, String result) {
                BaseBean parseBean = (BaseBean) GsonUtil.fromJsonSafe(result, BaseBean.class);
                if (parseBean == null) {
                    return;
                }
                if (parseBean.isSuccess()) {
                    view.addLike();
                    // The view counts the like only after the server confirms it; an error answer
                    // shows its message instead.
                    TaskRewardUtils.completeTask(15, postId);
                } else {
                    ToastUtils.show(parseBean.errmsg);
                }

            }
        });
    }

    @Override
    public void release() {
        provider.release();
    }

    @Override
    public ReplyListData getReplyList() {
        return adapter;
    }

    @Override
    public boolean canDeletePost() {
        // False until the detail answer has set topicDetail with a post.
        return topicDetail != null && topicDetail.post != null && topicDetail.post.canDelete();
    }

    public void addReply(TopicReplyListParseBean.Reply topicReply) {
        adapter.addReply(topicReply);
        adapter.notifyChanged();
        view.setHasReply(true);
        // The count shown is the adapter's stored total, whatever addReply left it at.
        view.updateCommentCount(adapter.getPageInfo().totalCount);
    }

    public void reportPageDuration() {
        durationEvent.key = activity.getString(R.string.event_me_community_post_detail);
        // An existing non-empty map is reused, so entries from an earlier report stay unless they
        // are overwritten.
        if (durationEvent.map == null || durationEvent.map.isEmpty()) {
            durationEvent.map = new HashMap<>(2);
        }
        durationEvent.map.put("post_id", TextUtils.isEmpty(postId) ? oldPostId : postId);
        durationEvent.map.put("plate_id", plateId);

        String from = activity.getIntent().getStringExtra("COMMUNITY_POST_SOURCE");
        if (!TextUtils.isEmpty(from)) {
            durationEvent.map.put("post_source", from);
        }
        durationEvent.endTime = TimeTracker.now();
        UmengEventTracker.getInstance().trackDuration(activity, 1, durationEvent);
    }

    /**
     * The reason is the entry of mDatas at position; no callback is given, so the answer is not
     * handled here.
     */
    public void reportReply(String[] mDatas, String replyId, int position) {
        RequestParams params = new RequestParams();
        params.setCache(false);
        params.put("postId", postId);
        params.put("plateId", plateId);
        params.put("replyId", replyId);
        params.put("reason", mDatas[position]);
        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_report, params, null);
    }

    public void onPause() {
        if (provider != null) {
            provider.pause();
            provider.resume();
        }
    }

    /**
     * The answer reaches onPostDeleted through whichever reply callback matches the current mode.
     */
    public void deletePost() {
        RequestParams params = new RequestParams();
        params.put("post_id", postId);
        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_delete, params, getReplyCallback());
    }

    public void deleteReply(TopicReplyListParseBean.Reply topicReply, String replyId) {
        // Remembers the reply so that onReplyDeleted can remove it; a second call before the first
        // answer replaces it.
        this.selectedReply = topicReply;
        RequestParams params = new RequestParams();
        params.put("post_id", postId);
        params.put("replyid", topicReply.replyid);
        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_reply_delete, params, getReplyCallback());
    }

    /**
     * Both callbacks dispatch delete answers the same way, so the choice matters only for reply
     * loads.
     */
    private RepliesCallback getReplyCallback() {
        return adapter.isHotMode() ? refreshCallback : loadMoreCallback;
    }

    private void onPostDeleted(String result) {
        BaseBean parseBean = GsonUtil.fromJson(result, BaseBean.class);
        if (parseBean != null) {
            // Success returns result code 1012 to the caller and closes the screen, and code 3046
            // shows the deadline notice. Any other code does nothing.
            if (parseBean.errcode == 0) {
                Intent intent = new Intent();
                activity.setResult(1012, intent);
                activity.finish();
                ToastUtils.showRes(R.string.chatdetail_tip3);
            } else if (parseBean.errcode == 3046) {
                view.delDeadline();
            }
        }
    }

    public boolean isOwner() {
        return isOwnPost;
    }

    public boolean isSameOpenId(String opId) {
        return TextUtils.equals(openId, opId);
    }

    /**
     * The reply from the latest deleteReply call, removed from the list when its delete succeeds.
     */
    private TopicReplyListParseBean.Reply selectedReply;

    private void onReplyDeleted(String result) {
        BaseBean parseBean = GsonUtil.fromJson(result, BaseBean.class);
        LogUtil.logValue("replyDeleteBean == " + parseBean);
        if (parseBean != null && parseBean.errcode == 0) {
            ToastUtils.showLong(activity.getString(com.ralvodor.wallet.R.string.delete_success));
            adapter.removeReply(selectedReply);
            adapter.refresh();
            // When the last reply is removed, the no-reply state shows.
            if (adapter.getCount() == 0) {
                view.setHasReply(false);
            }
            view.updateCommentCount(adapter.getPageInfo().totalCount);
        }
    }

    public String getPostId() {
        return postId;
    }

    public String getPlateId() {
        return plateId;
    }

    /** Tab 0 shows the hot replies, tab 1 the newest; false when that tab is shown already. */
    public boolean switchTab(int tab) {
        return adapter != null && adapter.switchTo(tab == 0 ? ReplyListData.TYPE_HOT : ReplyListData.TYPE_NEW);
    }

    /** The shown tab's replies: its first page is asked for when none is loaded yet. */
    public void refreshReplies() {
        // A tab whose first page is already loaded only updates its load state, so switching back
        // to it does not fetch it again.
        int type = adapter.isHotMode() ? ReplyListData.TYPE_HOT : ReplyListData.TYPE_NEW;
        if (adapter.hasPage(type)) {
            updateLoadState();
        } else {
            loadNextPage(adapter.isHotMode());
        }
    }

    /** Whether a member id is the signed-in user's. */
    public boolean isSelf(String memberId) {
        // The login helper's member id is compared as text, so a null memberId gives false.
        return TextUtils.equals(memberId, String.valueOf(com.ralvodor.helper.LoginHelper.getMemberId()));
    }

    /** The page's body keeps its height right when the screen turns. */
    public void onConfigurationChanged() {
        if (provider != null) {
            provider.fixHeight();
        }
    }

    /** The page is closing: answers still on their way are no longer delivered to it. */
    public void detach() {
        // Only the three shared reply callbacks are cancelled here.
        HttpManager.getInstance().cancelRequest(refreshCallback);
        HttpManager.getInstance().cancelRequest(loadMoreCallback);
        HttpManager.getInstance().cancelRequest(hotListCallback);
    }

    /** Tells the post's page whether it is covered (another screen on top) or back in view. */
    public boolean uploadState(String state) {
        // Returns false when no page provider exists yet, so the caller knows the state was not
        // passed on.
        if (provider == null || provider.getProvider() == null) {
            return false;
        }
        provider.setBeCovered(state);
        return true;
    }
}
