/*
 * Shows one community post's detail page: a header row that loads the post as a web page, followed
 * by paged replies fetched from the server. Intent extras decide whether the post is addressed by
 * a new post id or an old one, and that choice picks the request API and share URL. loadReplies
 * posts a request; ReplyRequestCallback routes the response to onReplyListResponse, which rebuilds
 * `replies` with headerReply first and refreshes the adapter. Menus on the post and on each reply
 * lead to reply, copy, report and delete requests. Quick replies go through QuickReplyActivity
 * (request code 888) and come back as an activity result or a PostReplyEventBus event, both ending
 * in appendNewReply. Duration tracking starts in processBiz and is recorded in onDestroy.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.adapter.PageSelectAdapter;
import com.ralvodor.adapter.TopicListDetailReplyAdapter;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.activity.UserHomeShowAty;
import com.ralvodor.bean.HomeListener;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.umeng.socialize.UMShareAPI;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works through the FrameBaseActivity hooks loadLayout, findViewById, setListener and processBiz;
 * processBiz uses views bound in findViewById (loadingImage, titleBar, replyListView), so it must
 * run after it.
 */
public class HuatiClassChatDetailActivity extends FrameBaseActivity {

    /**
     * Sent as "pagesize" on every reply request. showReplies also uses it to turn load-more off
     * when fewer than PAGE_SIZE - 1 rows (header included) arrive, and appendNewReply uses it to
     * decide whether a new reply still fits on the current page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The two values pageSource takes: BACKSTAGE_SOURCE while the page goes to the background,
     * COVER_SOURCE otherwise.
     */
    private static final String BACKSTAGE_SOURCE = "backstage";
    private static final String COVER_SOURCE = "cover";
    private View loadFailView;

    private ImageView loadingImage;

    private View deletedLayout;
    private ImageView delIcon;

    private RefreshListView replyListView;
    private TopicListDetailReplyAdapter replyAdapter;
    private ListDialog postMenuDialog;
    private ListDialog ownReplyMenuDialog;
    private ListDialog replyMenuDialog;

    private AlertDialog alertDialog;
    private Dialog pageDialog;
    private Dialog quickReplyPopup;
    private TextView pageText;
    private TextView currentPageText;
    private TextView selectPageText;
    private TextView iconText;
    private View cancelButton;
    private View sureButton;
    /**
     * Zero-based gallery position from the page picker; the confirm button turns it into a page
     * number by adding 1.
     */
    private int selectedPageIndex;

    private View pageLayout;
    private View titleBar;
    private View leftButton;
    private Button shareButton;
    private Button rightButton;
    private TextView titleText;
    private TextView quickReplyText;

    private View bottomBar;

    private HomeListener homeListener;
    private Handler handler;
    /**
     * Filled in processBiz; the index chosen in either report dialog selects the reason text that
     * reportReply sends.
     */
    private String[] reportReasons;
    /**
     * When either skip flag is set, the next onPause or onStop skips flushing pageSource and
     * clears both flags.
     */
    private boolean skipPauseHandling;
    private boolean skipStopHandling;

    /**
     * Only one of postId and oldPostId identifies the post at a time; oldPostId is set only when
     * the intent has no "post_id" and COMMUNITY_IS_NEW is false.
     */
    private String postId;
    private String oldPostId;
    private String plateId;
    private String openId;
    private boolean isPostOwner;
    /**
     * Chooses between the new and old reply APIs in loadReplies and between the two share URL
     * forms in sharePost.
     */
    private boolean isNewPost;
    private static final String COMMUNITY_API_KEY = "SERVER_API_COMMUNITY";
    private static final String CDN_API_KEY = "SERVER_API_COMMUNITY_CDN";
    /**
     * Joins post id and plate id in one string, e.g. "abc___p1" splits into postId "abc" and
     * plateId "p1".
     */
    private static final String ID_SEPARATOR = "___";

    /**
     * Null until a reply list response carries a post; the post menu and sharing do nothing while
     * it is null.
     */
    private TopicReplyListParseBean.Post post;
    /**
     * Backing list of the adapter; after initFromIntent its index 0 holds headerReply, whose
     * reply_count is the post's reply total.
     */
    private List<TopicReplyListParseBean.Reply> replies;
    private TopicReplyListParseBean.Reply headerReply;

    /**
     * Set when a reply row is tapped and read by the copy, report, reply and delete actions.
     */
    private TopicReplyListParseBean.Reply selectedReply;
    /**
     * Snapshot of selectedReply at the moment the delete request is sent, so the response removes
     * the reply that was actually deleted.
     */
    private TopicReplyListParseBean.Reply deletingReply;

    private String backString;
    private String pageSource = COVER_SOURCE;

    /**
     * Quick-reply draft passed to QuickReplyActivity and restored from its result, so an
     * unfinished reply survives between visits.
     */
    private String quickReplyContent;
    private ArrayList<Image> quickReplyImages;


    /**
     * On API 23 and above the home listener and screen-off receiver are not used; onStop detects
     * backgrounding instead.
     */
    private boolean isAndroidM = false;
    /**
     * Passed to RequestParams.setRefresh; true for the first load, set false when reloading page 1
     * from loadPreviousPage and after a reply result.
     */
    private boolean isRefresh = true;
    /**
     * Set once a reply result arrives; onBackPressed then returns result code 999.
     */
    private boolean hasChanges = false;
    /**
     * Makes the next showReplies jump to the end of the list, then is cleared.
     */
    private boolean scrollToEnd = false;
    /**
     * One-based page shown; it becomes 0 when the server reports no pages, and is clamped to
     * totalPage by showReplies.
     */
    private int currentPage = 1;
    private int totalPage = 0;
    private int replyCount = 0;

    /**
     * 0 keeps showReplies at the top of the list; any other value (handleReplyResult sets -1)
     * makes it select replyListView.getBottom().
     */
    private int listScrollPosition = 0;
    /**
     * True until a reply list, post info or reply deletion response is handled; it gates
     * loadPreviousPage, the "no more" notice and the header handling in onEvent(Integer).
     */
    private boolean firstLoad = true;

    /**
     * One callback instance serves list, post-delete and reply-delete requests, and also acts as
     * the retry target of the failure view.
     */
    private ReplyRequestCallback requestCallback = new ReplyRequestCallback();

    /**
     * startTime is set in processBiz and endTime in recordDuration, so the tracked duration spans
     * the activity's lifetime.
     */
    private CommunityDurationEvent durationEvent = new CommunityDurationEvent();

    @Override
    public void loadLayout() {
        configureWindow();
        // Keeps the screen on while this page is in the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // SDK 23 is Android M; the flag selects the background-detection path used in onStop and
        // onDestroy.
        if (AppUtils2.getSdkVersion() >= 23) {
            isAndroidM = true;
        }
        setContentView(R.layout.huati_class_chat_detail_activity);
    }

    private void configureWindow() {
        // MI 2 devices do not get hardware acceleration
        if (Build.MODEL != null && Build.MODEL.toLowerCase().startsWith("mi 2")) {
        } else {
            // A null model also reaches this branch, so acceleration is skipped only for a
            // non-null model starting with "mi 2" in any letter case.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    public void findViewById() {
        loadFailView = findViewById(R.id.ly_loading_fail);
        loadingImage = findViewById(R.id.iv_loading);
        deletedLayout = findViewById(R.id.classchatdetail_del_rl);
        titleBar = findViewById(R.id.view_title);
        delIcon = findViewById(R.id.iv_del_icon);
        replyListView = findViewById(R.id.listDetail);
        // The list starts hidden with both pull actions off; onReplyListResponse makes it visible
        // and applyPostInfo or applyReplyPage enable pull-to-refresh.
        replyListView.setPullLoadEnable(false);
        replyListView.setPullRefreshEnable(false);
        replyListView.setVisibility(View.INVISIBLE);
        leftButton = titleBar.findViewById(R.id.navi_bar_leftbtn);
        titleText = titleBar.findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.chatdetail_title);
        rightButton = titleBar.findViewById(R.id.right_btn);
        rightButton.setText(getString(R.string.more));
        shareButton = titleBar.findViewById(R.id.btnShare);
        shareButton.setText(R.string.share);

        pageText = findViewById(R.id.tv_page);
        iconText = (TextFont) findViewById(R.id.tv_icon);
        pageLayout = findViewById(R.id.ly_page);
        iconText.setText("a");
        quickReplyText = findViewById(R.id.text_quick_reply);
        bottomBar = findViewById(R.id.rel_bottom);

        // The bottom reply bar stays hidden until showReplies or applyReplyPage reveals it.
        mViewGone(loadFailView);
        mViewGone(bottomBar);
        mViewVisible(rightButton);
        mViewVisible(shareButton);
        mViewVisible(titleText);
        mViewVisible(leftButton);
    }

    @Override
    public void setListener() {
        leftButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        pageLayout.setOnClickListener(this);
        quickReplyText.setOnClickListener(this);

        // Pull-down steps back one page; pull-up advances one page.
        replyListView.setRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadPreviousPage();
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, and the response is then
                // rendered as that page.
                currentPage++;
                loadReplies(false, currentPage);
            }
        });
    }

    /**
     * On page 1 it resets the adapter's load state and, only while firstLoad is still true,
     * reloads page 1. After the first response it moves back one page, never below 1, and loads
     * it; e.g. currentPage 3 loads page 2, while currentPage 1 reloads page 1.
     */
    private void loadPreviousPage() {
        // Reset to 0 so the reloaded page is shown from its top.
        listScrollPosition = 0;
        if (currentPage <= 1) {
            isRefresh = false;
            replyAdapter.setLoadState(0);
            replyAdapter.notifyDataSetChanged();
            if (firstLoad)
                loadReplies(isRefresh, 1);
        }
        if (!firstLoad) {
            currentPage = (currentPage > 1) ? currentPage - 1 : 1;
            loadReplies(isRefresh,
                    currentPage);
        }
    }

    /**
     * Routes each response by its request id, the string resource naming the API. Both reply-list
     * APIs share one handler; on failure only list requests show the failure view, whose retry
     * comes back through onRetry.
     */
    private class ReplyRequestCallback extends HttpCallback implements ViewUtils.DndTimeSetListener {
        @Override
        public void onSuccess(int requestId, String response) {

            switch (requestId) {

                case R.string.api_teacher_post_old_replies:
                case R.string.api_teacher_post_replies:
                    onReplyListResponse(response);
                    break;
                case R.string.api_teacher_post_delete:
                    onDeletePostResponse(response);
                    break;
                case R.string.api_teacher_reply_delete:
                    onDeleteReplyResponse(response);
                    break;
                default:
                    break;

            }
            // Runs after every success, stopping the loading spinner and pull animations whatever
            // the request was.
            resetListView();
        }

        @Override
        public void onFailure(int requestId, Throwable error) {

            resetListView();

            switch (requestId) {

                case R.string.api_teacher_post_replies:
                case R.string.api_teacher_post_old_replies:
                    // Passes this callback so tapping the failure view re-enters onRetry.
                    loadWithCallback(this);
                    break;

                default:
                    break;

            }
        }

        @Override
        public void onRetry() {

            // Shows the spinner again before reloading through loadPreviousPage.
            ViewUtils.setLoading(loadingImage, true);
            loadPreviousPage();
        }

    }

    /**
     * One instance serves both delete confirmations; deleteTarget is set just before each show: 1
     * deletes the selected reply, any other value deletes the post. Only button 1 acts; other
     * buttons do nothing.
     */
    private class DeleteChoiceListener extends ConfirmDialog.ConfirmListener {
        int deleteTarget;

        @Override
        public void onChoice(View v, int whichButton) {
            switch (whichButton) {
                case 1:
                    switch (deleteTarget) {
                        case 1:
                            deleteSelectedReply();
                            break;
                        default:
                            deletePost();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered only below API 23; on screen off it reports the page as backstage.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                pageSource = BACKSTAGE_SOURCE;
                flushPageSource();
            }
        }
    };

    private void registerScreenReceiver() {
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    private void unregisterScreenReceiver() {
        // The field is final and always non-null; the catch swallows the exception
        // unregisterReceiver throws when the receiver is not registered.
        if (screenOffReceiver != null) {
            try {
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Below API 23 a home press marks the page backstage and flushes it right away.
     */
    private void initHomeListener() {
        homeListener = new HomeListener(this);
        homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                pageSource = BACKSTAGE_SOURCE;
                flushPageSource();
                // Set so the following onPause and onStop do not flush a second time.
                skipStopHandling = true;
            }
        });
        homeListener.startWatch();
    }

    @Override
    public void onPause() {
        // Normally flushes the current pageSource (cover) on pause; after a home press it only
        // clears the skip flags.
        if (skipPauseHandling || skipStopHandling) {
            skipPauseHandling = false;
            skipStopHandling = false;
        } else {
            LogUtil.debug("onPause");
            flushPageSource();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs only on API 23 and above, where no home listener exists; when the app is running in
        // the background it reports backstage unless a skip flag was set.
        if (isAndroidM) {
            if (NetworkUtil.isRunningInBackground(this)) {
                if (skipPauseHandling || skipStopHandling) {
                    skipPauseHandling = false;
                    skipStopHandling = false;
                } else {
                    LogUtil.debug("onStop");
                    pageSource = BACKSTAGE_SOURCE;
                    flushPageSource();
                }
            }
        }
    }

    /**
     * Does nothing before the adapter exists or after onDestroy clears it. After notifying it
     * resets pageSource to cover, e.g. a home press sends "backstage" to the adapter and leaves
     * the field back at "cover".
     */
    private void flushPageSource() {
        if (replyAdapter != null) {
            replyAdapter.notifyCovered(pageSource);
            if (!COVER_SOURCE.equals(pageSource)) {
                pageSource = COVER_SOURCE;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Records the duration before the adapter and handler are torn down.
        recordDuration();
        ActionTracker.getInstance().communityDetailOpen = 0;
        ActionTracker.getInstance().communityDetailVisible = 0;
        // Mirrors processBiz: the listener and receiver exist only below API 23.
        if (!isAndroidM) {
            homeListener.stopWatch();
            unregisterScreenReceiver();
        }
        if (replyAdapter != null) {
            // The header web view is destroyed and the adapter set to null, so later flushes and
            // delayed refreshes see null and skip it.
            replyAdapter.destroyWebView();
            replyAdapter.release();
            replyAdapter = null;
        }
        if (handler != null) {
            // Drops any pending delayed refresh posted by onEvent(Integer).
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        BitmapUtil.recycle(delIcon);
        ViewUtils.setLoading(loadingImage, false);

        super.onDestroy();
    }

    /**
     * Reuses a non-empty map from durationEvent, otherwise creates one; the post_id entry falls
     * back to oldPostId when the post was opened by its old id.
     */
    private void recordDuration() {
        durationEvent.key = getString(R.string.event_me_community_post_detail);
        if (durationEvent.map == null || durationEvent.map.isEmpty()) {
            durationEvent.map = new HashMap<String, String>(2);
        }
        durationEvent.map.put("post_id", TextUtils.isEmpty(postId) ? oldPostId : postId);
        durationEvent.endTime = TimeTracker.now();
        ActionTracker.getInstance().trackDuration(this, 1, durationEvent);
    }

    /**
     * Built lazily once and reused; click positions follow the item order: 0 reply, 1 copy, 2
     * report.
     */
    private void showReplyMenu() {
        if (replyMenuDialog == null) {
            replyMenuDialog = new ListDialog(this);
            ArrayList<String> strings = new ArrayList<String>();
            strings.add(getString(R.string.chatdetail_reply));
            strings.add(getString(R.string.chatdetail_copy));
            strings.add(getString(R.string.pop_jubao));
            replyMenuDialog.setItems(strings);
            ListDialog.OnMenuItemClickListener l = new ListDialog.OnMenuItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            replyToSelected();
                            break;
                        case 1:
                            copyReply(HuatiClassChatDetailActivity.this);
                            break;
                        case 2:
                            showReportDialog(HuatiClassChatDetailActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            };

            replyMenuDialog.setOnMenuItemClickListener(l);
            addDialog(replyMenuDialog);
        }
        replyMenuDialog.show();
    }

    /**
     * Shown when the tapped reply's memberid equals openId; it inserts delete at position 2, so
     * report moves to 3.
     */
    private void showOwnReplyMenu() {
        if (ownReplyMenuDialog == null) {
            ownReplyMenuDialog = new ListDialog(this);
            ArrayList<String> strings = new ArrayList<String>();
            strings.add(getString(R.string.chatdetail_reply));
            strings.add(getString(R.string.chatdetail_copy));
            strings.add(getString(R.string.delete));
            strings.add(getString(R.string.pop_jubao));
            ownReplyMenuDialog.setItems(strings);
            ListDialog.OnMenuItemClickListener l = new ListDialog.OnMenuItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            replyToSelected();
                            break;
                        case 1:
                            copyReply(HuatiClassChatDetailActivity.this);
                            break;
                        case 2:
                            confirmDeleteReply(HuatiClassChatDetailActivity.this);
                            break;
                        case 3:
                            showReportDialog(HuatiClassChatDetailActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            };

            ownReplyMenuDialog.setOnMenuItemClickListener(l);
            addDialog(ownReplyMenuDialog);
        }
        ownReplyMenuDialog.show();
    }

    /**
     * The chosen index `which` selects the reason from reportReasons; the reply id of
     * selectedReply is read when the item is clicked.
     */
    private void showReportDialog(Context context) {
        if (selectedReply == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.usershow_jubao_tip));
        builder.setItems(reportReasons, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportReply(selectedReply.replyid, which);
            }

        });
        builder.create().show();
    }

    private void copyReply(Context context) {
        if (selectedReply == null) {
            return;
        }
        TitleBarUtils.copyText(selectedReply.content, context);
        ToastUtils.show(context, R.string.chatdetail_copyed);
    }

    private void replyToSelected() {
        if (selectedReply != null)
            openQuickReply(selectedReply.replyid, selectedReply.nick);
    }

    /**
     * Sets up tracking, the loading state and the header/adapter from the intent, then issues the
     * first reply request through initFromIntent.
     */
    @Override
    public void processBiz() {
        durationEvent.startTime = TimeTracker.now();
        // Both flags are set back to 0 in onDestroy.
        ActionTracker.getInstance().communityDetailOpen = 1;
        ActionTracker.getInstance().communityDetailVisible = 1;
        if (!isAndroidM) {
            initHomeListener();
            registerScreenReceiver();
        }

        ViewUtils.setLoading(loadingImage, true);
        TitleBarUtils.bindScrollToTop(titleBar, replyListView);
        // The handler must exist before onEvent(Integer) posts its delayed refresh.
        handler = new WeakContextHandler(this);
        mViewVisible(leftButton);
        Intent intent = getIntent();
        backString = intent.getStringExtra("backString");
        backString = TextUtils.isEmpty(backString)
                ? getString(R.string.back) : backString;
        NetworkUtil.setBackText(this, backString);
        initFromIntent(intent);
        // Cleared after use because only NetworkUtil.setBackText needed it.
        backString = null;
        // The order here is the order of the report dialog items and therefore of the indices
        // reportReply receives.
        reportReasons = new String[]{
                getString(R.string.huatidetail_jubao_1),
                getString(R.string.huatidetail_jubao_2),
                getString(R.string.huatidetail_jubao_3),
                getString(R.string.huatidetail_jubao_4)
        };

    }

    /**
     * Resolves the post from the intent in three ways: a "post_id" extra; for new posts without
     * it, an "id" extra of form postId___plateId; otherwise "id" as an old post id. It then
     * creates headerReply with the page URL, binds the adapter and requests page 1.
     */
    private void initFromIntent(Intent intent) {
        StringBuilder url = new StringBuilder();
        String from = intent.getStringExtra("COMMUNITY_POST_SOURCE");
        // The version query value is a fixed number appended as is.
        url.append(AppUtils2.getServerUrl(this, CDN_API_KEY))
                .append("index_lazy.html?")
                .append("v=" + 1472126540564L);
        url.append("&openid=").append(SharedPrefs.getString("openid", ""));
        url.append("&from=").append(from);
        // postUrl is the same builder as url, so anything appended to it extends the page URL.
        StringBuilder postUrl = url.append("&post_id=");

        replies = new ArrayList<TopicReplyListParseBean.Reply>();
        Map<String, String> params = new HashMap<String, String>();
        isNewPost = true;
        openId = SharedPrefs.getString("openid", "");
        // Stays null when neither a new nor an old post id is available.
        String urls = null;

        Boolean isNew = intent.getBooleanExtra("COMMUNITY_IS_NEW", false);
        String ids = intent.getStringExtra("id");
        postId = intent.getStringExtra("post_id");
        plateId = intent.getStringExtra("plate_id");
        // A non-empty "post_id" extra takes precedence, and the "id" extra is then ignored.
        if (TextUtils.isEmpty(postId)) {
            if (isNew) {
                // new posts carry "postId___plateId" in the id extra
                String[] idss = ids.split(ID_SEPARATOR);
                if (idss.length > 1) {
                    plateId = idss[1];
                    postId = idss[0];
                } else {
                    // Without the separator setup stops here: no header, adapter or reply request
                    // is created.
                    return;
                }
            } else {
                // Old posts take their header URL from the old-detail API instead of the CDN page.
                oldPostId = ids;
                isNewPost = false;
                params.put("post_old_id", oldPostId);
                urls = RequestManager.getInstance().buildUrl(R.string.api_teacher_post_old_detail, params);
            }
        }


        // With no id at all the deleted view is shown, yet the header row and a reply request are
        // still set up.
        if (TextUtils.isEmpty(oldPostId)) {
            if (!TextUtils.isEmpty(postId)) {
                urls = buildPostUrl(postUrl);
            } else {
                showLoadFailed();
            }
        }
        // Type 0 marks the header row; its web view stays hidden until page 1 of replies is shown
        // or onEvent(Integer) receives 1.
        headerReply = new TopicReplyListParseBean.Reply();
        headerReply.type = 0;
        headerReply.isShowWebView = false;
        headerReply.web_detail_url = urls;
        replies.add(headerReply);
        LogUtil.error("社区详情--url == " + urls);
        replyAdapter = new TopicListDetailReplyAdapter(this, replies);
        replyListView.setAdapter(replyAdapter);

        // The adapter receives the plate id only when COMMUNITY_PLATE is set.
        if (intent.getBooleanExtra("COMMUNITY_PLATE", false)) {
            replyAdapter.setPlateId(plateId);
        }
        // First request: isRefresh is true and currentPage is 1.
        loadReplies(isRefresh, currentPage);
    }

    /**
     * Appends to the shared builder and also fills the plateId field as a side effect. With no
     * plate id, the last 8 characters of postId are used, e.g. "abcdefgh12345678" gives
     * "12345678"; postId must then be at least 8 characters long or substring throws.
     */
    private String buildPostUrl(StringBuilder postUrl) {
        postUrl.append(postId).append("&plate_id=");
        // without a plate id, the last 8 characters of the post id are used
        plateId = TextUtils.isEmpty(plateId) ? postId.substring(postId.length() - 8) : plateId;
        postUrl.append(plateId);
        return postUrl.toString();
    }

    /**
     * The parameter shadows the isRefresh field. The API is chosen by isNewPost, and both
     * responses reach onReplyListResponse.
     */
    private void loadReplies(boolean isRefresh, int page) {
        RequestParams params = new RequestParams();
        params.setRefresh(isRefresh);
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        if (isNewPost) {
            params.put("post_id", postId);
            RequestManager.getInstance().post(R.string.api_teacher_post_replies, params, requestCallback);
        } else {
            params.put("post_old_id", oldPostId);
            RequestManager.getInstance().post(R.string.api_teacher_post_old_replies, params, requestCallback);
        }

    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Lists page numbers "1" to total in a gallery with currentPage preselected; e.g. total 3 and
     * page 2 give items 1, 2, 3 with index 1 selected. Confirming loads the chosen page and makes
     * it current.
     */
    private void showPagePicker(int currentPage, int total) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.pageselect_popup, null);

        selectPageText = view.findViewById(R.id.text_select_page);
        currentPageText = view
                .findViewById(R.id.text_current_page);

        cancelButton = view.findViewById(R.id.ly_btn_cancel);
        sureButton = view.findViewById(R.id.ly_btn_sure);
        List<String> texts = new ArrayList<String>();
        int i = 1;
        while (i <= total) {
            texts.add("" + i);
            i++;
        }
        Gallery selectPage = view
                .findViewById(R.id.gallery_select_page);
        selectPage.setAdapter(new PageSelectAdapter(this,
                texts));
        // The gallery position is zero-based, so page 2 is position 1.
        selectPage.setSelection(currentPage - 1);
        selectPage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedPageIndex = position;
                selectPageText.setText(String.valueOf(position + 1));
                currentPageText.setText((position + 1) + "/" + total);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        pageDialog = new Dialog(this,
                R.style.transparentFrameWindowStyle);
        // The dialog takes the full display width and wraps its content height.
        pageDialog
                .setContentView(view, new ViewGroup.LayoutParams(
                        getWindowManager().getDefaultDisplay()
                                .getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = pageDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The window is offset down by the display height.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        pageDialog.onWindowAttributesChanged(wl);
        pageDialog.setCanceledOnTouchOutside(true);
        pageDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageDialog.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageDialog.dismiss();
                HuatiClassChatDetailActivity.this.currentPage = selectedPageIndex + 1;
                loadReplies(false, HuatiClassChatDetailActivity.this.currentPage);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.text_quick_reply:
                // Closes a visible quick-reply popup before opening the login or reply screen.
                if (quickReplyPopup != null && quickReplyPopup.isShowing()) {
                    quickReplyPopup.dismiss();
                }
                // A login state of 0 or below opens the login screen with "is_social" instead of
                // the reply screen.
                if (LoginHelper.getLoginState() <= 0) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_social", true);
                    IntentUtils.startActivity(this, intent);
                } else {
                    // Passes reply id "0" and an empty nick, unlike row replies, which pass the
                    // tapped reply's id and nick.
                    openQuickReply("0", "");
                }
                break;

            case R.id.ly_page:
                // Clamps the page before opening the picker so the preselection stays within the
                // list.
                if (currentPage > totalPage) {
                    currentPage = totalPage;
                }
                showPagePicker(currentPage, totalPage);
                break;

            case R.id.navi_bar_leftbtn:
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.btnShare:
                ActionTracker.getInstance().trackShareClick(this, 0);
                sharePost();
                break;

            case R.id.right_btn:
                // The post menu opens only once the post has loaded, but the click is tracked
                // either way.
                if (headerReply != null && post != null) {
                    showPostMenu();
                }
                ActionTracker.getInstance().trackDetailClick(this, 0);
                break;
            case R.id.imgIcon:
            case R.id.textUserNameFrom:
                // Row views carry their Reply as the view tag.
                TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) v.getTag();
                openUserHome(reply);
                break;

            case R.id.rel_chatdetail_item:
                reply = (TopicReplyListParseBean.Reply) v.getTag();
                if (reply != null) {
                    selectedReply = reply;
                    // Replies written by the current user get the menu with delete.
                    if (TextUtils.equals(openId, reply.memberid)) {
                        showOwnReplyMenu();
                    } else {
                        showReplyMenu();
                    }
                }
                LogUtil.debugTag(
                        currentPageName
                                + " 点击列表的item",
                        "checkinid=,reply=" + reply, new Object[0]);
                break;

            case R.id.reply_img:
                openBigImage(v);
                break;

            case R.id.tv_reply:
                reply = (TopicReplyListParseBean.Reply) v.getTag();
                // Replying to a row requires login.
                if (LoginHelper.getLoginState() <= 0) {
                    LoginHelper.goLogin(this);
                } else {
                    openQuickReply(reply.replyid, reply.nick);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // 999 tells the caller that replies were added while the page was open.
        if (hasChanges) {
            setResult(999);
        }
        finish();
    }

    /**
     * Built once on first show, so the owner check is fixed at that moment. Report is position 0
     * and delete, present only for the owner, is position 1.
     */
    private void showPostMenu() {
        if (postMenuDialog == null) {
            ArrayList<String> strings = new ArrayList<String>();
            strings.add(getString(R.string.pop_jubao));
            if (isPostOwner) {
                strings.add(getString(R.string.pop_shanchu));
            }
            ListDialog.OnMenuItemClickListener l = new ListDialog.OnMenuItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            showReportPicker();
                            break;
                        case 1:
                            showDeletePostConfirm();
                            break;
                        default:
                            break;
                    }
                }
            };

            postMenuDialog = new ListDialog(this);
            postMenuDialog.setItems(strings);
            postMenuDialog.setOnMenuItemClickListener(l);
            addDialog(postMenuDialog);
        }
        postMenuDialog.show();
    }

    /**
     * Title and message default to the post title; share data from the header web view, when
     * present, supplies the image (first picture), a share URL and overriding texts. New posts use
     * that URL or a CDN share page; old posts use a community API path built from plateId and
     * oldPostId.
     */
    private void sharePost() {

        if (headerReply == null || post == null) {
            return;
        }


        String imageUrl = "";
        String videoUrl = "";
        String url = "";
        String title = post.title;
        String message = post.title;
        if (replyAdapter != null && replyAdapter.getWebView() != null) {
            JsCommunityParseBean data = replyAdapter.getWebView().getShareDataFromJs();
            if (data != null) {
                if (data.pics != null && !data.pics.isEmpty()) {
                    imageUrl = data.pics.get(0);
                }
                videoUrl = data.share_url;
                if (!TextUtils.isEmpty(data.share_title)) {
                    title = data.share_title;
                }
                if (!TextUtils.isEmpty(data.share_content)) {
                    message = data.share_content;
                }
            }
        }
        if (isNewPost) {
            if (TextUtils.isEmpty(videoUrl)) {
                StringBuilder builder = new StringBuilder();
                builder
                        .append(AppUtils2.getServerUrl(this, CDN_API_KEY))
                        .append("sharein.html?")
                        .append("v=" + 1472126540564L).append("&post_id=").append(postId)
                        .append("&plate_id=").append(plateId);
                url = builder.toString();
            } else {
                url = videoUrl;
            }
            // The last array holds the post key, the share URL and a tag that tells new and old
            // posts apart.
            ShareUtil.share(this, message, imageUrl,
                    post.video_thum, "", 7, -1, true, title, new String[]{
                            postId + ID_SEPARATOR + plateId, url, "COMMUNITY_SHARE_NEWCOMMUNITY"});
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(AppUtils2.getServerUrl(this, COMMUNITY_API_KEY))
                    .append(getString(R.string.share_post)).append(plateId).append("/").append(oldPostId)
                    .append("?v=" + 1472126540564L);
            url = builder.toString();
            ShareUtil.share(this, message, imageUrl,
                    post.video_thum, "", 7, -1, true, title, new String[]{
                            oldPostId, url, "COMMUNITY_SHARE_OLD_NEWCOMMUNITY"});
        }
    }

    /**
     * Request code 888 is what handleActivityResult matches; the current draft text and images are
     * passed so the user can continue them.
     */
    private void openQuickReply(String replyId, String replyName) {
        UmengUtils.onEvent(getApplicationContext(), "CLK_MESSAGE_REPLY");
        Intent intent = new Intent(this,
                QuickReplyActivity.class);
        intent.putExtra("replyid", replyId);
        intent.putExtra("nick", replyName);
        intent.putExtra("post_id", postId);
        intent.putExtra("plate_id", plateId);
        intent.putExtra("isReplyHuati", true);
        intent.putExtra("quickReplyContent", quickReplyContent);
        intent.putExtra("quickReplyImages", quickReplyImages);
        IntentUtils.startActivityForResult(this,
                intent, 888);
        ActionTracker.getInstance().trackDetailClick(this, 3);
    }

    private void openUserHome(TopicReplyListParseBean.Reply reply) {
        if (reply != null) {
            Intent userShowIntent = new Intent(
                    this, UserHomeShowAty.class);
            userShowIntent.putExtra("targetid",
                    reply.memberid);
            userShowIntent.putExtra("showName",
                    reply.nick);
            userShowIntent.putExtra("showIconUrl",
                    reply.photo);
            IntentUtils.startActivity(this, userShowIntent);
        }
    }

    /**
     * The reply's pics string is wrapped as a one-element PicsList, and the viewer starts at
     * position 0.
     */
    private void openBigImage(View v) {
        TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) v.getTag();
        Intent intent = new Intent(this, BigImageActivity.class);
        Bundle bundle = new Bundle();
        String pics = reply.pics;
        bundle.putSerializable("pics", new PicsList(this, pics));
        bundle.putString("replyid", reply.replyid);
        bundle.putInt("position", 0);
        bundle.putString("content",
                reply.content);
        bundle.putBoolean("ishuati", true);
        bundle.putString("post_id", postId);
        intent.putExtras(bundle);
        IntentUtils.startActivity(this, intent);
    }

    /**
     * Restores the draft returned by QuickReplyActivity. With neither text nor images the label
     * reverts to the default reply text; otherwise a prefix that differs for drafts with images
     * and text-only drafts is coloured red over its own length and followed by the text.
     */
    private void restoreQuickReplyDraft(Intent data) {
        if (data == null || quickReplyText == null) {
            return;
        }
        String draft = "";
        quickReplyContent = data.getStringExtra("quickReplyContent");
        quickReplyImages = (ArrayList<Image>) data.getSerializableExtra("quickReplyImages");
        if (TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)) {
            quickReplyText.setText(R.string.reply);
        } else {
            if (quickReplyImages != null && quickReplyImages.size() > 0) {
                draft = "[图片] ";
            } else {
                draft = "[草稿] ";
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(draft);
            builder.append(quickReplyContent);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, draft.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ExpressionUtil.getInstance(getApplicationContext()).setExpressionText(quickReplyText, builder);
        }
        LogUtil.verbose("quickReplyImages=" + quickReplyImages);
    }

    /**
     * Both result-code branches call handleActivityResult, so the result code does not change
     * handling; every result is also forwarded to UMShareAPI for share callbacks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 999:
                handleActivityResult(requestCode, data);
                break;
            default:
                handleActivityResult(requestCode, data);
                break;

        }

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only request code 888 is handled; a null data intent clears the draft.
     */
    private void handleActivityResult(int requestCode, Intent data) {

        if (requestCode == 888) {

            if (data == null || quickReplyText == null) {
                clearQuickReply();
            } else {
                handleReplyResult(data);
            }

        }

    }

    /**
     * Marks changes and requests a scroll to the end. Unless DO_NOT_LOAD_THE_LAST is set, the
     * COMMUNITY_REPLY parcel is appended; the draft label is updated in both cases.
     */
    private void handleReplyResult(Intent data) {

        hasChanges = true;
        scrollToEnd = true;
        isRefresh = false;

        if (!data.getBooleanExtra("DO_NOT_LOAD_THE_LAST", false)) {
            TopicReplyListParseBean.Reply reply = null;
            if (null != data) {
                reply = data.getParcelableExtra("COMMUNITY_REPLY");
                listScrollPosition = -1;
            }

            appendNewReply(reply);
        }

        restoreQuickReplyDraft(data);

        String tClass = getClass().getSimpleName();
        String msgs = "";
        msgs = msgs + "onActivityResult(), currpage=" + currentPage + ", countpage="
                + totalPage + ", reply_count=" + replyCount + "";
        LogUtil.debugTag(tClass, msgs, new Object[0]);

    }

    /**
     * Reuses the shared confirm config, setting the reply target and message before showing it.
     */
    private void confirmDeleteReply(Context context) {
        ensureDeleteDialog();
        deleteListener.deleteTarget = 1;
        deleteDialog.message = getString(R.string.delete_timelinereply);
        showDialogConfirm(deleteDialog);
    }

    /**
     * Config and listener created once by ensureDeleteDialog and shared by reply and post
     * deletion.
     */
    private ConfirmDialog.Config deleteDialog;
    private DeleteChoiceListener deleteListener;

    private void showDeletePostConfirm() {
        ensureDeleteDialog();
        deleteListener.deleteTarget = 0;
        deleteDialog.message = getString(R.string.delete_post);
        showDialogConfirm(deleteDialog);
    }

    private void ensureDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog.Config();
            deleteListener = new DeleteChoiceListener();
            deleteDialog.listener = deleteListener;
        }
    }

    /**
     * Sent without a progress dialog; the result arrives in onDeletePostResponse.
     */
    private void deletePost() {
        RequestParams params = new RequestParams();
        params.setShowDialog(false);
        params.put("post_id", postId);
        RequestManager.getInstance().post(R.string.api_teacher_post_delete, params, requestCallback);
    }

    /**
     * Reports the post itself, so the reply id sent is null.
     */
    private void showReportPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.usershow_jubao_tip));
        builder.setItems(
                reportReasons,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportReply(null, which);
                    }
                });
        builder.create().show();
    }

    /**
     * Sends the reason text, not its index; no callback is passed, so the result is not handled
     * here.
     */
    private void reportReply(String replyId, int reasonType) {
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        params.put("plateId", plateId);
        params.put("replyId", replyId);
        params.put("reason", reportReasons[reasonType]);
        RequestManager.getInstance().post(R.string.api_teacher_report, params, null);
    }

    /**
     * Does nothing when no reply is selected.
     */
    private void deleteSelectedReply() {
        if (selectedReply != null) {
            deletingReply = selectedReply;
            RequestParams params = new RequestParams();
            params.put("post_id", postId);
            params.put("replyid", selectedReply.replyid);
            RequestManager.getInstance().post(R.string.api_teacher_reply_delete, params, requestCallback);
        }
    }

    /**
     * Shown when post deletion returns errcode 3046.
     */
    private void showDeleteReasonPicker() {
        String[] items = new String[]{
                getString(R.string.apply_delreason_1_tip),
                getString(R.string.apply_delreason_2_tip),
                getString(R.string.apply_delreason_3_tip),
                getString(R.string.cancel)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.apply_del_tip));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    private void setLoadingState(int state) {
    }

    /**
     * listSize counts replies before removal, excluding the header. On success the header count
     * drops by one and the reply is removed; on page 1 or 0, if at most one reply was shown, the
     * reply label is restored. E.g. header plus one reply: getCount 2, listSize 1, so the label is
     * restored.
     */
    private void onDeleteReplyResponse(String data) {
        BaseBean replyDeleteBean = JsonUtils.fromJson(data,
                BaseBean.class);
        LogUtil.error("replyDeleteBean == " + replyDeleteBean);
        if (replyDeleteBean != null) {
            if (replyDeleteBean.errcode == 0) {
                ToastUtils.showMessage(
                        this,
                        getString(R.string.delete_success));

                int listSize = replyAdapter.getCount() - 1;
                replies.get(0).reply_count--;
                replies.remove(deletingReply);
                if ((currentPage == 1 || currentPage == 0) && listSize <= 1) {
                    replyAdapter.setHideReplyLabel(false);
                }
                replyAdapter.notifyDataSetChanged();
                firstLoad = false;
            }
        }
    }

    /**
     * The list becomes visible whatever the outcome. Errcode 0 renders the page, 10001 handles an
     * empty or exhausted page, and 10002 shows the deleted view; post info is applied for every
     * parsed response.
     */
    private void onReplyListResponse(String response) {
        TopicReplyListParseBean resp = JsonUtils.fromJson(
                response, TopicReplyListParseBean.class);
        if (replyListView.getVisibility() != View.VISIBLE) {
            replyListView.setVisibility(View.VISIBLE);
        }
        if (resp != null) {
            if (resp.errcode == 0) {
                headerReply.reply_count = resp.total_count;
                totalPage = resp.total_page;
                showReplies(resp);
            } else if (resp.errcode == 10001) {
                applyReplyPage(resp);
            } else if (resp.errcode == 10002) {
                showLoadFailed();
            }
            applyPostInfo(resp);
        }
    }

    /**
     * Hides the list, the post actions and the bottom bar, leaving only the deleted notice.
     */
    private void showLoadFailed() {
        replyListView.setVisibility(View.GONE);
        deletedLayout.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }


    /**
     * Adopts the server's post_id and derives plateId from its last 8 characters when none is
     * known; owner status compares openId, which defaults to "", with the post's memberid.
     */
    private void applyPostInfo(TopicReplyListParseBean resp) {
        post = resp.post;
        if (post != null) {
            isPostOwner = openId.equals(post.memberid);
            postId = post.post_id;
            if (TextUtils.isEmpty(plateId) && !TextUtils.isEmpty(postId)) {
                plateId = postId.substring(postId.length() - 8);
            }
        }
        replyListView.setPullRefreshEnable(true);
        ViewUtils.hideLoadFail(loadFailView, null);
        firstLoad = false;
    }

    private void onDeletePostResponse(String response) {
        String msg = "";
        BaseBean deleteBean = JsonUtils.fromJson(response,
                BaseBean.class);
        if (deleteBean != null) {
            if (deleteBean.errcode == 0) {
                // 1012 tells the caller the post was deleted; the toast is still shown after
                // finish.
                setResult(1012, new Intent());
                finish();
                msg = getString(R.string.chatdetail_tip3);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            } else if (deleteBean.errcode == 3046) {
                showDeleteReasonPicker();
            }
        }
    }

    /**
     * Past page 1 the failure is shown through ViewUtils.showLoadFail. Otherwise, since && binds
     * tighter than ||, the full failure view appears when the adapter is null, or when it holds at
     * most the header and lastEventType is 0. Tapping it hides it and calls onRetry.
     */
    private void loadWithCallback(final ViewUtils.DndTimeSetListener callback) {
        resetListView();
        if (currentPage > 1) {
            ViewUtils.showLoadFail(replyAdapter, loadFailView, callback);
        } else if (replyAdapter == null || replyAdapter.getCount() <= 1 && lastEventType == 0) {
            loadFailView.setVisibility(View.VISIBLE);
            loadFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFailView.setVisibility(View.GONE);
                    callback.onRetry();
                }
            });
        }
    }

    private void applyReplyPage(TopicReplyListParseBean resp) {
        replyListView.setPullRefreshEnable(true);
        // With zero pages the list is reset to the header alone, its web view shown and its count
        // set to 0.
        if (resp.total_page == 0) {
            totalPage = 0;
            currentPage = 0;
            replies.clear();
            if (totalPage <= 1) {
                replyAdapter.setHideReplyLabel(false);
                headerReply.isShowWebView = true;
                headerReply.reply_count = 0;
                replies.add(headerReply);
            }
            replyAdapter.notifyDataSetChanged();
        }
        // The "no more" notice appears only after the first load and only when pages exist.
        if (!firstLoad && resp.total_page != 0) {
            String msg = getString(R.string.listnomore);
            ToastUtils.showNotice(this, msg);
        }
        replyListView.setPullLoadEnable(false);

        mViewVisible(bottomBar);
    }

    /**
     * Last value received by onEvent(Integer); loadWithCallback reads it.
     */
    private int lastEventType;

    /**
     * 0 shows the failure handling through loadWithCallback. 1, while firstLoad is true, shows the
     * header web view and refreshes the list again 500 ms later.
     */
    public void onEvent(Integer eventType) {
        lastEventType = eventType;
        switch (eventType) {
            case 0:
                loadWithCallback(requestCallback);
                break;
            case 1:
                if (firstLoad) {
                    if (replies != null && !replies.isEmpty()) {
                        TopicReplyListParseBean.Reply reply = replies.get(0);
                        reply.isShowWebView = true;
                        replyAdapter.notifyDataSetChanged();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != replyAdapter) {
                                replyAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 500);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Clears the draft and appends the reply carried by the event.
     */
    public void onEvent(PostReplyEventBus eventBus) {
        if (eventBus != null && quickReplyText != null && eventBus.getReply() != null) {
            // Only replies to this post are handled.
            if (postId != null && postId.equals(eventBus.getReply().post_id)) {
                clearQuickReply();
                appendNewReply(eventBus.getReply());
            }
        }
    }

    /**
     * When not on the last page (and pages exist), the last page is reloaded and becomes current.
     * Otherwise the reply is added locally if the page has room, else the last page is reloaded.
     * E.g. totalPage 3 on page 1 loads page 3; on the last page with getCount 20, 20 + 1 > 20
     * triggers a reload.
     */
    private void appendNewReply(TopicReplyListParseBean.Reply data) {

        if (totalPage != currentPage && totalPage != 0) {

            if (totalPage == 0) {
                loadReplies(true, 1);
            } else {
                loadReplies(true, totalPage);
            }
            currentPage = totalPage;


        } else {

            int listSize = replyAdapter.getCount();

            if (listSize + 1 > PAGE_SIZE) {
                loadReplies(true, totalPage);
            } else {
                // The pre-decrement drops the header from the count, so the reply label is hidden
                // only when page 1 had no replies yet.
                if (currentPage <= 1 && --listSize <= 0) {
                    replyAdapter.setHideReplyLabel(true);
                }
                replies.get(0).reply_count++;

                replies.add(data);

                replyAdapter.notifyDataSetChanged();
                replyListView.setSelection(replyListView.getBottom());
            }

            // With no pages yet the first appended reply creates page 1.
            totalPage = (totalPage == 0) ? 1 : totalPage;
            currentPage = totalPage;
            pageText.setText(currentPage + "/" + totalPage);
            replyAdapter.setPage(currentPage);
        }
    }

    /**
     * Resets the label and clears the draft text and images.
     */
    private void clearQuickReply() {
        quickReplyText.setText(R.string.reply);
        quickReplyContent = "";
        if (quickReplyImages != null && quickReplyImages.size() > 0) {
            quickReplyImages.clear();
        }
    }

    /**
     * The page is clamped to totalPage and the label is set before the empty check, so an empty
     * page only updates the label. Otherwise the rows are rebuilt with the header first, its web
     * view shown only on page 1. Load-more stays on when at least PAGE_SIZE - 1 rows arrive; e.g.
     * 15 replies plus header give 16, so it turns off.
     */
    private void showReplies(TopicReplyListParseBean resp) {
        currentPage = (currentPage >= totalPage) ? totalPage : currentPage;
        pageText.setText(currentPage + "/" + totalPage);

        if (resp.replies.size() == 0) {
            return;
        }

        replies.clear();

        if (currentPage <= 1) {
            headerReply.isShowWebView = true;
        } else {
            headerReply.isShowWebView = false;
        }
        replies.add(headerReply);
        replies.addAll(resp.replies);


        int listSize = replies.size();

        if (listSize < (PAGE_SIZE - 1)) {
            replyListView.setPullLoadEnable(false);
            replyListView.setNoMoreData(true);
        } else {
            replyListView.setPullLoadEnable(true);
            replyListView.setNoMoreData(false);
        }
        if (scrollToEnd) {
            replyListView.setSelection(replyListView.getAdapter().getCount());
            scrollToEnd = false;
        } else {
            replyListView.setSelection(0);
        }
        if (currentPage >= 0 && listSize > 1) {
            replyAdapter.setHideReplyLabel(true);
        } else {
            replyAdapter.setHideReplyLabel(false);
        }
        replyAdapter.notifyDataSetChanged();
        // 0 stays 0; any other value is replaced by replyListView.getBottom().
        listScrollPosition = listScrollPosition == 0 ? listScrollPosition : replyListView.getBottom();
        replyListView.setSelection(listScrollPosition);
        if (replyAdapter != null) {
            replyAdapter.setPage(currentPage);
        }

        mViewVisible(bottomBar);
    }

    /**
     * Stops the spinner and both pull animations.
     */
    private void resetListView() {
        ViewUtils.setLoading(loadingImage, false);
        replyListView.stopRefresh();
        replyListView.stopLoadMore();
    }

    /**
     * Holds the activity only through a weak reference and is used here just for delayed
     * runnables; handled messages are ignored.
     */
    private static class WeakContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public WeakContextHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null)
                return;
        }
    }


}
