/*
 * Shows one discussion topic with its replies, hot replies, like and share controls, and a bottom
 * bar that opens a separate quick-reply screen. The base activity's hooks build the screen in
 * order: loadLayout sets window flags and the layout, findViewById wires views and stacks the list
 * headers, setListener hooks paging, and processBiz creates the TopicDetailPresenter. The
 * presenter then calls back through the TopicDetailView methods to fill headers and counts and to
 * show loading, failure or deleted states. Reply actions flow from taps and item menus into the
 * presenter or into QuickReplyActivity, whose result (request 888) or a PostReplyEventBus event
 * inserts the new reply and keeps any unsent draft. selectedReply is shared by the reply menus and
 * their dialogs, while currentState and the back/home flags decide when pause, stop, screen-off
 * and home presses report a backstage or cover state through the presenter.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.HomeListener;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.module.discovery.adapter.ReplyListData;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.module.discovery.mvp.topicdetail.TopicDetailPresenter;
import com.ralvodor.module.discovery.view.TopicContentTitleBar;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.performance.trace.PageTracer;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.view.dialog.ListDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 话题详情
 */
public class TopicDetailActivity extends FrameBaseActivity implements TopicDetailContract.TopicDetailView {

    /**
     * The two values passed to presenter.uploadState through currentState: STATE_BACKSTAGE marks
     * the page as sent to the background, and STATE_COVER is the resting value that
     * updateBackstageState restores after an upload succeeds.
     */
    private final static String STATE_BACKSTAGE = "backstage";
    private final static String STATE_COVER = "cover";

    private View titleBarView, bottomBar, loadFailView;
    private View headerFrame;
    private View leftButton;
    private TextView newestCornerView;
    private Button shareButton;
    private Button rightButton;
    private TextView noReplyView;
    private TextView titleTextView;
    private TextView quickReplyView;
    private View deletedView;
    private View shareLayout, commentLayout, likeLayout;
    private ImageView loadingImage, likeIconView;
    private View noExitView;
    private LinearLayout hotListContainer;
    private LinearLayout loadingLayout;
    /**
     * Holds the headers added in findViewById, in display order; the presenter gets it in
     * processBiz and supplies the reply rows below the headers.
     */
    private RefreshListView listView;
    private TopicDetailPresenter presenter;
    //举报
    private String[] reportReasons;
    //完成发布
    private boolean replied = false;
    //回复是否有更新
    private boolean replyReturned = false;
    //草稿
    private String quickReplyContent;
    /**
     * Draft images returned by QuickReplyActivity and sent back on the next open; resetQuickReply
     * empties this list in place rather than replacing it.
     */
    private ArrayList<Image> quickReplyImages;
    /**
     * Created in processBiz before the home watcher can post to it; onDestroy drops its pending
     * callbacks, including the delayed backstage upload queued on a home press.
     */
    private Handler handler;
    //标题栏
    private TopicContentTitleBar titleBarHeader;
    private TextView emptyLoadingView;
    private ImageView pendingImage;
    private Dialog quickReplyDialog, deletePostDialog;
    private AlertDialog deleteReplyDialog;
    /**
     * Each menu is built on its first show and reused afterwards, so its item list is fixed at
     * that moment; for moreMenuDialog the delete item depends on the presenter's answer at first
     * open.
     */
    private ListDialog moreMenuDialog, ownReplyMenuDialog, otherReplyMenuDialog;

    private TextView likeCountView;
    private TextView replyTab, newestTab;
    /**
     * Text comes from the reply_total_like_count format; addCommentLikeCount parses it back to a
     * number, so the two must stay in step.
     */
    private TextView commentLikeCountView;
    private View commentHeaderView;
    private TextView commentCountView;

    private View replySlideView;
    private View newestSlideView;

    /**
     * Starts as STATE_COVER; it is set to STATE_BACKSTAGE just before an upload and returned to
     * STATE_COVER by updateBackstageState once the presenter accepts it.
     */
    private String currentState = STATE_COVER;
    private HomeListener homeListener;
    /**
     * Set by a row tap before either reply menu opens; reply, copy, delete and report all read
     * this field instead of receiving the reply as an argument.
     */
    private TopicReplyListParseBean.Reply selectedReply;

    @Override
    protected void loadLayout() {
        // Window flags are set before setContentView, since hardware acceleration only applies to
        // a window when set before its content view is attached.
        setupWindowFlags();
        PageTracer.start();
        getWindow().setFlags
                (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On API 23 and above, needsPermissionCheck makes processBiz and onDestroy skip the home
        // watcher and screen-off receiver, and makes onStop report the backstage state instead.
        if (AppUtils2.getSdkVersion() >= 23) {
            needsPermissionCheck = true;
        }
        this.setContentView(R.layout.activity_topic_detail);

    }

    /**
     * Its initializer runs at construction, so the flag is false until loadLayout raises it; it
     * must not change afterwards, or onDestroy would stop watchers that were never started.
     */
    private boolean needsPermissionCheck = false;

    /**
     * Finds the fixed views, hides the more and share buttons and the bottom bar, turns off pull
     * refresh and pull load leaving only auto-load on, then adds the list headers: author bar,
     * post frame, hot replies, comment tabs and the loading placeholder.
     */
    @Override
    protected void findViewById() {

        loadFailView = findViewById(R.id.ly_loading_fail);
        loadingLayout = (LinearLayout) findViewById(R.id.ly_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        titleBarView = findViewById(R.id.view_title);
        leftButton = titleBarView.findViewById(R.id.navi_bar_leftbtn);
        titleTextView = (TextView) titleBarView.findViewById(R.id.title_bar_center_text);
        titleTextView.setText(R.string.chatdetail_title);
        rightButton = (Button) titleBarView.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.more));
        shareButton = (Button) titleBarView.findViewById(R.id.btnShare);
        shareButton.setVisibility(View.GONE);
        shareButton.setText(R.string.share);

        likeLayout = findViewById(R.id.layout_like);
        likeLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.layout_interact_share);
        shareLayout.setOnClickListener(this);
        commentLayout = findViewById(R.id.layout_interact_comment);
        commentLayout.setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.tv_interact_comment);

        quickReplyView = (TextView) findViewById(R.id.text_quick_reply);
        bottomBar = findViewById(R.id.rel_bottom);
        likeCountView = (TextView) findViewById(R.id.tv_like);
        likeIconView = (ImageView) findViewById(R.id.iv_like);
        listView = (RefreshListView) findViewById(R.id.listDetail);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAutoLoadEnable(true);

        mViewGone(loadFailView);
        mViewGone(bottomBar);
        mViewVisible(titleTextView);
        mViewVisible(leftButton);

        // Header order matters: the comment button scrolls to getHeaderViewsCount() - 1, the last
        // header, and setHasReply removes the loading header and appends the no-reply header after
        // the others.
        addTitleBarHeader();
        addFrameHeader();
        addHotListHeader();
        addCommentHeader();
        addEmptyHeader();
    }

    private void addTitleBarHeader() {
        titleBarHeader = new TopicContentTitleBar(this);
        listView.addHeaderView(titleBarHeader);
    }

    /**
     * Empty container handed to presenter.initViews in processBiz, where the presenter places the
     * post content.
     */
    private void addFrameHeader() {
        headerFrame = new FrameLayout(this);
        listView.addHeaderView(headerFrame);
    }

    private void addHotListHeader() {
        hotListContainer = createHotList();
        listView.addHeaderView(hotListContainer);
    }

    private void addCommentHeader() {
        commentHeaderView = createCommentHeader();
        listView.addHeaderView(commentHeaderView);
    }

    private void addEmptyHeader() {
        emptyLoadingView = createLoadingView();
        listView.addHeaderView(emptyLoadingView);
    }

    /**
     * Inflated without a parent; the view gets list layout params when addHeaderView attaches it.
     */
    private LinearLayout createHotList() {
        hotListContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.bm_community_layout_hot_list, null);
        return hotListContainer;
    }

    private View createCommentHeader() {
        commentHeaderView = getLayoutInflater().inflate(R.layout.bm_community_post_detail_layout_comment_header, null);
        replyTab = (TextView) commentHeaderView.findViewById(R.id.tv_reply);
        newestTab = (TextView) commentHeaderView.findViewById(R.id.tv_newest);
        commentLikeCountView = (TextView) commentHeaderView.findViewById(R.id.tv_comment_like_count);
        newestCornerView = (TextView) commentHeaderView.findViewById(R.id.tv_corner);
        replySlideView = commentHeaderView.findViewById(R.id.view_slide_reply);
        newestSlideView = commentHeaderView.findViewById(R.id.view_slide_newest);
        // The corner badge on the newest tab shows until that tab is tapped once; the flag saved
        // under "TOPIC_DETAIL_TAB_NEWEAT" keeps it hidden on later visits.
        if (!SharedPrefs.getBoolean("TOPIC_DETAIL_TAB_NEWEAT", false)) {
            newestCornerView.setVisibility(View.VISIBLE);
        }
        replyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab index 0 is the reply tab and 1 the newest tab; the highlight, underline swap
                // and refresh happen only when presenter.switchTab returns true.
                if (presenter.switchTab(0)) {
                    //高亮选择
                    replyTab.setTextColor(getColorById(R.color._333333));
                    newestTab.setTextColor(getColorById(R.color.text_item_name2));
                    replySlideView.setVisibility(View.VISIBLE);
                    newestSlideView.setVisibility(View.GONE);
                    presenter.refreshReplies();
                }
            }
        });
        newestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.switchTab(1)) {
                    //高亮选择
                    replyTab.setTextColor(getColorById(R.color.text_item_name2));
                    newestTab.setTextColor(getColorById(R.color._333333));
                    replySlideView.setVisibility(View.GONE);
                    newestSlideView.setVisibility(View.VISIBLE);
                    presenter.refreshReplies();
                }
                // The badge is cleared on any tap of the newest tab, even when switchTab returned
                // false.
                if (newestCornerView.getVisibility() == View.VISIBLE) {
                    newestCornerView.setVisibility(View.GONE);
                    SharedPrefs.putBoolean("TOPIC_DETAIL_TAB_NEWEAT", true);
                }
            }
        });

        return commentHeaderView;
    }

    /**
     * Placeholder header shown until the first setHasReply call removes it; it uses
     * AbsListView.LayoutParams because it sits directly in the list, with 40dp of space above and
     * 60dp below the text.
     */
    private TextView createLoadingView() {
        TextView loadingView = new TextView(this);
        loadingView.setTextColor(Color.parseColor("#b2b3b5"));
        loadingView.setText(R.string.loading);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setPadding(0, DensityUtils.dip2px(this, 40), 0, DensityUtils.dip2px(this, 60));
        loadingView.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams lstLayoutParams = new AbsListView
                .LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams
                .WRAP_CONTENT);
        loadingView.setLayoutParams(lstLayoutParams);
        return loadingView;
    }

    /**
     * 设置监听器事件
     */
    @Override
    protected void setListener() {
        // Pull refresh is disabled in findViewById, so onRefresh is left empty; only onLoadMore
        // does work, asking the presenter for the next page.
        leftButton.setOnClickListener(this);
        listView.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onLoadMore() {
                //加载下一页
                presenter.loadNextPage(false);
            }

            @Override
            public void onRefresh() {
                //刷新
            }
        });
    }

    @Override
    protected void processBiz() {
        // Created before startHomeWatch so the home callback has a handler to post its delayed
        // upload to.
        handler = new Handler();

        // The presenter must exist before any tab, menu or lifecycle callback uses it; it receives
        // the list and the header frame before start() begins loading.
        presenter = new TopicDetailPresenter(this, this);
        presenter.initViews(listView, (ViewGroup) headerFrame);
        presenter.start();

        // The home watcher and screen receiver exist only below API 23; onDestroy tests the same
        // flag before stopping them.
        if (!needsPermissionCheck) {
            startHomeWatch();
            registerScreenReceiver();
        }

        AppUtils.setImmersiveTitle(titleBarView, listView);
        leftButton.setVisibility(View.VISIBLE);

        getIntent().getStringExtra("backString");
        // Four report reasons shared by the reply report dialog and the topic report dialog; the
        // chosen index and this array go to presenter.reportReply.
        reportReasons = new String[]{getString(R.string.huatidetail_jubao_1), getString(R.string
                .huatidetail_jubao_2), getString(R.string.huatidetail_jubao_3), getString(R
                .string.huatidetail_jubao_4)};
        // A member id of 0 or less means no one is logged in, so more and share stay hidden.
        if (LoginHelper.getMemberId() <= 0) {
            rightButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * @param v 跳转评论页面，打开图片，打开个人页面
     */
    @Override
    public void onClick(View v) {
        // Row views carry their Reply as the view tag, so the reply, avatar, name, item and image
        // cases read it from v.getTag() instead of looking it up.
        switch (v.getId()) {
            case R.id.tv_reply:
                if (LoginHelper.getMemberId() <= 0) {
                    LoginHelper.goLogin(this);
                    return;
                }
                openQuickReply(((TopicReplyListParseBean.Reply) v.getTag()).replyid,
                        ((TopicReplyListParseBean.Reply) v.getTag()).nick);
                break;
            // Avatar and name taps fall through to the same login check and profile opening.
            case R.id.imgIcon:
                //头像
            case R.id.textUserNameFrom:
                //姓名
                if (LoginHelper.getMemberId() <= 0) {
                    LoginHelper.goLogin(this);
                    return;
                }
                openUserProfile((TopicReplyListParseBean.Reply) v.getTag());
                break;
            case R.id.right_btn:
                showMoreMenu();
                UmengEventTracker.getInstance().trackCommunityDetailMore(this, 0);
                break;
            /* 分享话题 */
            case R.id.layout_interact_share:
            case R.id.btnShare:
                UmengUtils.onEvent(this, getString(R.string.event_find_post_share));
                UmengEventTracker.getInstance().trackCommunityDetailShare(this, 0);
                presenter.share();
                break;
            /* 回话题 */
            case R.id.layout_interact_comment:
                // Posting defers the jump until pending layout is done; with all five headers
                // present the selection is index 4, the last header, just past the comment tabs.
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(listView.getHeaderViewsCount() - 1);
                        }
                    });
                }
                break;
            case R.id.rel_chatdetail_item:
                TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) v.getTag();
                if (reply != null) {
                    selectedReply = reply;
                    if (presenter.isSelf(reply.memberid)) {
                        showOwnReplyMenu();
                    } else {
                        showGuestReplyMenu();
                    }
                }
                LogUtil.log(currentPageName + " 点击列表的item", "checkinid=,reply=" + reply);
                break;
            case R.id.reply_img:
                //帖图
                openBigImage(v);
                break;
            case R.id.text_quick_reply:
                // 快速回复
                if (quickReplyDialog != null && quickReplyDialog.isShowing()) {
                    quickReplyDialog.dismiss();
                }
                if (LoginHelper.getMemberId() <= 0) {
                    LoginHelper.goLogin(this);
                    return;
                }
                // Reply id "0" with an empty nick is the same id jubaoHuatiDetail passes for the
                // topic itself, so this reply targets the post rather than another reply.
                openQuickReply("0", "");
                break;
            case R.id.layout_like:
                presenter.likePost();
                break;
            case R.id.navi_bar_leftbtn:
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    /**
     * 屏幕翻转时执行
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The presenter is told of the change before the framework handles it.
        presenter.onConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Teardown order: presenter released, tracker modes reset, watchers removed only when
        // processBiz started them, presenter detached, handler callbacks dropped, draft cleared,
        // then super and finally the share API release.
        presenter.release();

        UmengEventTracker.getInstance().communityHomepageMode = 0;
        UmengEventTracker.getInstance().communityMoreMode = 0;
        if (!needsPermissionCheck) {
            homeListener.stopWatch();
            unregisterScreenReceiver();
        }
        presenter.detach();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        addDialog(moreMenuDialog);
        addDialog(otherReplyMenuDialog);
        BitmapUtil.recycle(pendingImage);
        resetQuickReply();

        super.onDestroy();
        UMShareAPI.get(this).release();

    }

    @Override
    protected void onPause() {
        // A pause not caused by back or home uploads whatever currentState holds, normally
        // STATE_COVER; after a back or home press the flags are consumed here instead, so the
        // onStop that follows sees them false.
        if (!backPressedFlag && !homePressedFlag) {
            LogUtil.debug("onPause");
            updateBackstageState();
        } else {
            backPressedFlag = false;
            homePressedFlag = false;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only on API 23 and above with a connection: an unflagged stop sets STATE_BACKSTAGE
        // before the upload, and a flagged one just clears the flags.
        if (needsPermissionCheck) {
            if (NetworkUtil.isConnected(this)) {
                if (!backPressedFlag && !homePressedFlag) {
                    LogUtil.debug("onStop");
                    currentState = STATE_BACKSTAGE;
                    updateBackstageState();
                } else {
                    backPressedFlag = false;
                    homePressedFlag = false;
                }
            }
        }
    }

    /**
     * Applies only when the event's reply belongs to this topic, compared by post_id; the draft is
     * cleared and the reply inserted through the presenter.
     */
    public void onEvent(PostReplyEventBus event) {
        if (event != null && quickReplyView != null && event.getReply() != null
                && presenter.getPostId().equals(event.getReply().post_id)) {
            resetQuickReply();
            presenter.addReply(event.getReply());
        }
    }

    /**
     * 快速回复页返回后的回调
     * @param reqCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode != 999) {
            handleActivityResult(reqCode, data);
        } else {
            handleActivityResult(reqCode, data);
        }
        // Results are also forwarded to UMShareAPI so share callbacks started from this page can
        // complete.
        UMShareAPI.get(this).onActivityResult(reqCode, resultCode, data);

    }

    protected void setSwipeFinishAty() {

    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Result code 999 tells the caller a reply was posted here; backPressedFlag makes the next
     * onPause skip its state upload.
     */
    @Override
    public void onBackPressed() {
        if (replied) {
            setResult(999);
        }
        backPressedFlag = true;
        finish();
    }

    //--------------------------------根据配置信息进行适配--------------------------------------------

    /**
     * 配置window的flag
     */
    private void setupWindowFlags() {
        // Hardware acceleration is turned on unless the device model, lowercased, starts with "mi
        // 2"; a null model also gets it.
        if (android.os.Build.MODEL == null || !android.os.Build.MODEL.toLowerCase()
                .startsWith("mi 2"))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager
                    .LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * 监听Home键
     */
    private void startHomeWatch() {
        // The home callback acts only when the device has no network connection: it flags the
        // press so onPause skips its upload, reports STATE_COVER at once, then STATE_BACKSTAGE 200
        // ms later through the handler.
        homeListener = new HomeListener(this);
        homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (!NetworkUtil.isConnected(TopicDetailActivity.this)) {
                    homePressedFlag = true;

                    currentState = STATE_COVER;
                    updateBackstageState();
                    LogUtil.debug("onHomePressed");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentState = STATE_BACKSTAGE;
                            updateBackstageState();
                        }
                    }, 200);
                }

            }

            public void onHomeLongPressed() {

            }
        });
        homeListener.startWatch();
    }

    /**
     * The member id travels twice: as the raw string under "targetid" and, parsed to a long by
     * ColorUtils.parseLong, under "INTENT_MEMBER_ID"; IntentHelper.setUserHomePage fills in the
     * target before the start.
     */
    private void openUserProfile(TopicReplyListParseBean.Reply reply) {
        Intent i = new Intent();
        i.putExtra("targetid", reply.memberid);
        i.putExtra("showName", reply.nick);
        i.putExtra("showIconUrl", reply.photo);
        i.putExtra("sourceType", 1);
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_USER_NAME", reply.nick);
        bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(reply.memberid));
        i.putExtras(bundle);
        IntentHelper.setUserHomePage(this, i);
        startActivity(i);


    }

    private void openBigImage(View v) {

        TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) v.getTag();

        // The reply's pics string becomes a one-item list opened at position 0, along with the
        // reply id, its text and the post id, and ishuati set to true.
        Intent i = new Intent(this, BigImageActivity.class);
        Bundle b = new Bundle();
        final String pics = reply.pics;
        ArrayList<String> list = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;

            {
                add(pics);
            }
        };
        b.putSerializable("pics", list);
        b.putString("replyid", reply.replyid);
        b.putInt("position", 0);
        b.putString("content", reply.content);
        b.putBoolean("ishuati", true);
        b.putString("post_id", presenter.getPostId());
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * 打开快速回复
     *
     * @param replyid
     * @param nick
     */
    private void openQuickReply(String replyid, String nick) {

        // The last saved draft text and images are passed so the reply screen can restore them;
        // request code 888 is what handleActivityResult waits for.
        MobclickAgent.onEvent(this, "CLK_MESSAGE_REPLY");
        Intent intent = new Intent(TopicDetailActivity.this, QuickReplyActivity.class);
        intent.putExtra("replyid", replyid);
        intent.putExtra("nick", nick);
        intent.putExtra("post_id", presenter.getPostId());
        intent.putExtra("plate_id", presenter.getPlateId());
        intent.putExtra("isReplyHuati", true);
        intent.putExtra("quickReplyContent", quickReplyContent);
        intent.putExtra("quickReplyImages", quickReplyImages);
        startActivityForResult(intent, 888);
        UmengEventTracker.getInstance().trackCommunityDetailMore(this, 3);
    }

    /**
     * Reads the draft back from the result; with no text and no images the bar shows the plain
     * reply label, otherwise a red #fe4444 prefix, "[图片] " when images exist or "[草稿] " otherwise,
     * followed by the text. Example: text "hi" with no images gives "[草稿] hi" with its first 5
     * characters coloured, then ExpressionUtil renders the result.
     */
    private void applyQuickReplyDraft(Intent data) {
        if (data == null || quickReplyView == null) {
            return;
        }
        quickReplyContent = data.getStringExtra("quickReplyContent");
        quickReplyImages = (ArrayList<Image>) data.getSerializableExtra("quickReplyImages");
        if (TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)) {
            quickReplyView.setText(R.string.reply);
        } else {
            String tileHead = "";
            if (quickReplyImages != null && quickReplyImages.size() > 0) {
                tileHead = "[图片] ";
            } else {
                tileHead = "[草稿] ";
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(tileHead);
            builder.append(quickReplyContent);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#fe4444"));
            builder.setSpan(colorSpan, 0, tileHead.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ExpressionUtil.getInstance(this).setExpressionText(quickReplyView, builder);
        }
        LogUtil.print("quickReplyImages=" + quickReplyImages);
    }

    /**
     * Only request 888 is handled; a missing result intent clears the draft rather than keeping
     * the old one.
     */
    private void handleActivityResult(int requestCode, Intent data) {
        if (requestCode == 888) {
            if (data == null || quickReplyView == null) {
                resetQuickReply();
            } else {
                handleReplyResult(data);
            }
        }
    }

    /**
     * Marks that a reply was posted, which makes onBackPressed return 999. Unless
     * DO_NOT_LOAD_THE_LAST is true, the COMMUNITY_REPLY parcelable goes to presenter.addReply, and
     * the returned draft is applied last in both cases.
     */
    private void handleReplyResult(Intent data) {
        replied = true;
        replyReturned = true;
        if (!data.getBooleanExtra("DO_NOT_LOAD_THE_LAST", false)) {
            TopicReplyListParseBean.Reply reply = data == null ? null
                    : (TopicReplyListParseBean.Reply) data.getParcelableExtra("COMMUNITY_REPLY");
            presenter.addReply(reply);
        }

        applyQuickReplyDraft(data);
    }

    private boolean backPressedFlag = false;//手机返回键 标记
    private boolean homePressedFlag = false;//手机home键 标记

    private void onTabIndexChanged(int index) {
    }

    /**
     * The filter holds only ACTION_SCREEN_OFF.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Exceptions from unregisterReceiver are swallowed, so teardown goes on even if the receiver
     * is no longer registered.
     */
    private void unregisterScreenReceiver() {
        if (null != screenReceiver) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception ignored) { }
        }
    }


    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen off with no connection uploads STATE_BACKSTAGE; with a connection nothing is
            // sent.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 监听屏幕关闭
                if (!NetworkUtil.isConnected(TopicDetailActivity.this)) {
                    currentState = STATE_BACKSTAGE;
                    updateBackstageState();
                    LogUtil.debug("Intent.ACTION_SCREEN_OFF");
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 监听屏幕点亮
                LogUtil.debug("Intent.ACTION_SCREEN_ON");
            }
        }
    };

    /**
     * After a successful upload a STATE_BACKSTAGE value falls back to STATE_COVER; if uploadState
     * returns false the value stays. Example: backstage, upload fails, currentState stays
     * backstage, so an onPause upload resends backstage.
     */
    private void updateBackstageState() {
        if (presenter.uploadState(currentState)) {
            if (!STATE_COVER.equals(currentState)) {
                currentState = STATE_COVER;
            }
        }
    }

    //-------------------------------implement--------------------------------------


    @Override
    public void delDeadline() {
        // Four items, the last being cancel; choices 0 to 2 map to onTabIndexChanged(1) to (3),
        // and cancel, index 3, matches no case.
        String items[] = {
                this.getString(R.string.apply_delreason_1_tip),
                this.getString(R.string.apply_delreason_2_tip),
                this.getString(R.string.apply_delreason_3_tip),
                this.getString(R.string.cancel)};
        new AlertDialog.Builder(this).setTitle(getString(R.string.apply_del_tip)).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                onTabIndexChanged(1);
                                break;
                            case 1:
                                onTabIndexChanged(2);
                                break;
                            case 2:
                                onTabIndexChanged(3);
                                break;
                        }
                    }
                }).create().show();

    }

    @Override
    public void hideTitleBar() {
        // Posted to the UI thread so it can be called from any thread; the null checks make it a
        // no-op before the views exist.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listView == null || titleBarHeader == null) {
                    return;
                }
                listView.removeHeaderView(titleBarHeader);
            }
        });
    }

    @Override
    public void showPostLike(TopicDetailBean topicDetailBean) {
        if (topicDetailBean == null || topicDetailBean.post == null) {
            return;
        }
        // An enabled like icon means "not yet liked"; a liked post disables both the icon and the
        // like layout, so taps on them no longer reach their click listeners.
        boolean liked = !topicDetailBean.post.isLike();
        likeIconView.setEnabled(liked);
        likeLayout.setEnabled(liked);
        likeCountView.setText(String.valueOf(topicDetailBean.post.likeCount));
        likeIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.likePost();
            }
        });
    }

    /**
     * Runs only while the icon is still enabled, so it adds at most one like; the count comes from
     * the displayed text with a default of 0. Example: "7" becomes 8, and text that cannot be
     * parsed becomes 1.
     */
    @Override
    public void addLike() {
        // 不能被赞过了
        if (likeIconView.isEnabled()) {
            // 图标变色
            likeIconView.setEnabled(false);
            // 按钮不可点击
            likeLayout.setEnabled(false);
            // 数字增长
            String stringValue = likeCountView.getText().toString();
            int likeCount = ColorUtils.parseInt(stringValue, 0) + 1;
            likeCountView.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
            likeCountView.setText(String.valueOf(likeCount));
        }
    }

    /**
     * Rebuilds the hot list from scratch each call; null or empty input leaves the container
     * empty, without even the header or bottom space. Rows come from an inline ReplyListData whose
     * onLikeSuccess marks the matching reply liked once, adds 1 to its count and rebinds that row
     * through its saved holder.
     */
    @Override
    public void showHotList(final ArrayList<TopicReplyListParseBean.Reply> hotReplys) {
        if (hotListContainer == null) {
            return;
        }
        hotListContainer.removeAllViews();

        if (hotReplys == null || hotReplys.isEmpty()) {
            return;
        }

        // 列表头部
        View headerView = getLayoutInflater().inflate(R.layout.bm_community_layout_hot_header, null);
        hotListContainer.addView(headerView);

        // 点赞按钮
        final Map<String, ReplyListData.ViewHolder> buttonMap = new HashMap<>();

        // When the presenter's list is a ReplyListAdapter, the hot list data is handed to it,
        // linking the two lists.
        ReplyListData dataSource = presenter.getReplyList();
        ReplyListData hotListData = new ReplyListData(this, hotReplys) {
            @Override
            public void onLikeSuccess(int position, String replyId) {
                int size = hotReplys.size();
                for (int i = 0; i < size; i++) {
                    TopicReplyListParseBean.Reply reply = hotReplys.get(i);
                    if (TextUtils.equals(replyId, reply.replyid)) {
                        // The check keeps a repeated success from counting the same like twice;
                        // the row is rebound either way.
                        if (!reply.isLike()) {
                            reply.isLike = 1;
                            reply.likeCount += 1;
                        }
                        try {
                            // A null item view makes bindView reuse the holder from buttonMap
                            // instead of a new row; errors are printed and skipped.
                            bindView(i, null, buttonMap.get(replyId), reply);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        if (dataSource instanceof ReplyListAdapter) {
            ((ReplyListAdapter) dataSource).setHotListData(hotListData);
        }

        for (int i = 0, size = hotReplys.size(); i < size; i++) {
            TopicReplyListParseBean.Reply reply = hotReplys.get(i);
            // Null entries are skipped but keep their index, so i still matches the position in
            // hotReplys.
            if (reply == null) {
                continue;
            }
            View itemView = getLayoutInflater().inflate(R.layout.item_huati_detail_message, null);
            ReplyListData.ViewHolder buttonHolder = hotListData.createHolder(itemView);
            hotListData.bindView(i, itemView, buttonHolder, reply);
            hotListContainer.addView(itemView);

            // Keyed by reply id; if two hot replies share an id, only the last holder is kept.
            buttonMap.put(reply.replyid, buttonHolder);
        }

        // 底部空白
        View blankView = new View(this);
        // 12dp spacer below the hot rows.
        blankView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, DensityUtils.dip2px(this, 12)));
        hotListContainer.addView(blankView);
    }


    /**
     * Same routing as the row tap in onClick: store the reply, then show the owner menu or the
     * guest menu depending on presenter.isSelf.
     */
    public void onListClick(TopicReplyListParseBean.Reply reply) {
        if (reply != null) {
            selectedReply = reply;
            if (presenter.isSelf(reply.memberid)) {
                showOwnReplyMenu();
            } else {
                showGuestReplyMenu();
            }
        }
        LogUtil.log(currentPageName + " 点击列表的item", "checkinid=,reply=" + reply);
    }

    /**
     * The listener captures the row position and reply so the presenter can update that row after
     * the like.
     */
    public View.OnClickListener onLikeClick(final int position, final TopicReplyListParseBean
            .Reply reply) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.likeReply(position, reply);
            }
        };
    }

    public void setReplyVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the no-reply header with the same look as the loading placeholder; setHasReply
     * creates it only once and reuses it afterwards.
     */
    public void requireLyNoData() {

        noReplyView = new TextView(this);
        noReplyView.setTextColor(Color.parseColor("#b2b3b5"));
        noReplyView.setText(R.string.detail_reply);
        noReplyView.setGravity(Gravity.CENTER);
        noReplyView.setPadding(0, DensityUtils.dip2px(this, 40), 0, DensityUtils.dip2px(this, 60));
        noReplyView.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams lstLayoutParams = new AbsListView.LayoutParams(AbsListView
                .LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        noReplyView.setLayoutParams(lstLayoutParams);

    }

    @Override
    public void showFailView(BaseAdapter baseadapter, boolean isFirst, final ViewUtils
            .LoadingRetryCallback callback) {

        // Stops any refresh or load-more spinner and hides loading before choosing a failure
        // display.
        resetListLoading();
        setLoadingVisible(false);
        // With no adapter, or on a later page, the full failure view is shown and its retry first
        // checks the network, showing a toast when offline; a first load with an adapter uses the
        // adapter failure view.
        if (baseadapter == null || !isFirst) {
            ViewUtils.showFailView(loadFailView, new ViewUtils.LoadingRetryCallback() {
                @Override
                public void onRetry() {
                    boolean isNetWorkAvaliable = NetworkUtil.isNetworkAvailable(TopicDetailActivity
                            .this);
                    if (isNetWorkAvaliable) {
                        loadFailView.setVisibility(View.GONE);
                        if (callback != null)
                            callback.onRetry();
                    } else {
                        ToastUtils.showText(
                                getString(R.string.network_unavailable));
                    }
                }
            });
        } else {
            ViewUtils.showAdapterFailView(baseadapter, loadFailView, callback);
        }
    }

    @Override
    public void showNoResultView(boolean show) {
        listView.showNoResult(show);
    }


    private void resetListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        ViewUtils.showLoading(loadingImage, visible);
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    /**
     * The first call makes the ViewStub visible, which inflates it, and then finds the inflated
     * root; later calls only toggle that root.
     */
    private void setNoExitVisible(boolean visible) {
        if (noExitView == null) {
            findViewById(R.id.vstub_post_no_exits).setVisibility(View.VISIBLE);
            noExitView = findViewById(R.id.classchatdetail_no_exits_rl);
        }
        noExitView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateCommentCount(int commentCount) {
        // The same count fills both the reply tab label and the bottom comment counter.
        replyTab.setText(getString(R.string.reply_count, commentCount));
        commentCountView.setText(String.valueOf(commentCount));
    }

    @Override
    public void updateCommentLikeCount(int commentLikeCount) {
        commentLikeCountView.setText(getString(R.string.reply_total_like_count, commentLikeCount));
    }

    /**
     * Drops the last two characters of the displayed text, parses the rest and shows it plus 1.
     * Example: "12ab" gives "12" and shows 13; two-character text leaves an empty string, which
     * fails to parse, and the error is printed with no change.
     */
    @Override
    public void addCommentLikeCount() {
        String text = commentLikeCountView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int length = text.length();
        if (length > 1) {
            text = text.substring(0, length - 2);
            int num;
            try {
                num = Integer.valueOf(text);
                updateCommentLikeCount(num + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The loading header is removed on the first call and the field is set to null, so it is never
     * added back. The no-reply header is always detached, then appended after the other headers
     * only when there are no replies.
     */
    @Override
    public void setHasReply(boolean hasReply) {
        if (emptyLoadingView != null) {
            listView.removeHeaderView(emptyLoadingView);
            emptyLoadingView = null;
        }
        if (noReplyView != null) {
            listView.removeHeaderView(noReplyView);
        }

        if (hasReply) {
            return;
        }

        if (noReplyView == null) { // 没有评论
            requireLyNoData();
        }
        listView.addHeaderView(noReplyView);
    }

    /**
     * Runs on the UI thread; after the first load it shows the more button, the bottom bar and the
     * quick reply entry, and wires their taps to onClick.
     */
    @Override
    public void loadComplete() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(TopicDetailActivity.this);
                setReplyVisible(true);
                quickReplyView.setOnClickListener(TopicDetailActivity.this);
                setLoadingVisible(false);
            }
        });
    }

    /**
     * Hides the list, the title buttons and the bottom bar, and shows the not-found layout from
     * the stub.
     */
    @Override
    public void showPostNoExit() {
        mViewGone(listView);
        mViewGone(rightButton);
        mViewGone(shareButton);
        setReplyVisible(false);
        setNoExitVisible(true);
        setLoadingVisible(false);
    }

    @Override
    public void showPostDelete() {
        // The deleted state reuses the not-found layout: on the first call it is inflated and
        // stored in deletedView.
        listView.setVisibility(View.GONE);
        if (deletedView == null) {
            setNoExitVisible(true);
            deletedView = noExitView;
        }
        deletedView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);

    }

    @Override
    public void showTtitleBar(TopicDetailBean topicDetailBean) {
        // The bean and its post are used without null checks, so the presenter must pass a loaded
        // post.
        titleBarHeader.setData(new TopicContentTitleBar.Bean(topicDetailBean.post.nick, topicDetailBean.post.photo, topicDetailBean.post.mtype, topicDetailBean.post.plate_id, topicDetailBean.post.memberid, topicDetailBean.post.medalName, topicDetailBean.post.medalColor, topicDetailBean.post.plate_name, topicDetailBean.post.plate_url));
    }

    /**
     * Clears the draft text and shows the plain reply label; the image list is emptied in place,
     * so it stays non-null if it existed.
     */
    private void resetQuickReply() {
        quickReplyView.setText(R.string.reply);
        quickReplyContent = "";
        if (quickReplyImages != null && quickReplyImages.size() > 0) {
            quickReplyImages.clear();
        }
    }

    /**
     * 展示底部回复点击菜单
     */
    private void showGuestReplyMenu() {
        // Built once: positions 0 reply, 1 copy, 2 report; every tap first checks login and sends
        // logged-out users to the login screen.
        if (otherReplyMenuDialog == null) {
            otherReplyMenuDialog = new ListDialog(this);

            ArrayList<String> menuItems = new ArrayList<>();
            menuItems.add(getString(R.string.chatdetail_reply));
            menuItems.add(getString(R.string.chatdetail_copy));
            menuItems.add(getString(R.string.pop_jubao));
            otherReplyMenuDialog.setItems(menuItems);

            ListDialog.ItemClickListener itemClickListener = new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Context context = v.getContext();
                    if (LoginHelper.getMemberId() <= 0) {
                        LoginHelper.goLogin(context);
                        return;
                    }
                    switch (position) {
                        // 回复
                        case 0:
                            replyToSelected();
                            break;

                        // 复制
                        case 1:
                            copyReply(context);
                            break;

                        // 举报
                        case 2:
                            showReportDialog(context);
                            break;

                        default:
                            break;

                    }

                }
            };
            otherReplyMenuDialog.setOnItemClickListener(itemClickListener);
            addDialog(otherReplyMenuDialog);
        }

        otherReplyMenuDialog.show();
    }

    /**
     * Same as the guest menu with delete inserted at position 2, which moves report to 3.
     */
    private void showOwnReplyMenu() {
        if (ownReplyMenuDialog == null) {
            ownReplyMenuDialog = new ListDialog(this);

            ArrayList<String> menuItems = new ArrayList<>();
            menuItems.add(getString(R.string.chatdetail_reply));
            menuItems.add(getString(R.string.chatdetail_copy));
            menuItems.add(getString(R.string.delete));
            menuItems.add(getString(R.string.pop_jubao));
            ownReplyMenuDialog.setItems(menuItems);

            ListDialog.ItemClickListener itemClickListener = new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Context context = v.getContext();
                    if (LoginHelper.getMemberId() <= 0) {
                        LoginHelper.goLogin(context);
                        return;
                    }
                    switch (position) {
                        // 回复
                        case 0:
                            replyToSelected();
                            break;

                        // 复制
                        case 1:
                            copyReply(context);
                            break;

                        // 删除
                        case 2:
                            showDeleteReplyDialog(context);
                            break;

                        // 举报
                        case 3:
                            showReportDialog(context);
                            break;

                        default:
                            break;

                    }

                }
            };
            ownReplyMenuDialog.setOnItemClickListener(itemClickListener);
            addDialog(ownReplyMenuDialog);
        }

        ownReplyMenuDialog.show();
    }

    private void showReportDialog(Context context) {
        // Does nothing without a selected reply; the reason index which, the reason array and the
        // reply id go to the presenter, and a toast is shown first.
        if (selectedReply != null) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.usershow_jubao_tip))
                    .setItems(reportReasons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ToastUtils.showText(
                                    getString(R.string.huati_chatdetail_jubao_pop));
                            presenter.reportReply(reportReasons, selectedReply.replyid, which);
                        }
                    }).create().show();
        }
    }

    private void showDeleteReplyDialog(Context context) {
        // The field keeps the dialog so the confirm listener can dismiss it; deletion uses
        // selectedReply as it is at confirm time.
        deleteReplyDialog = DialogUtils.showConfirmDialog(context, getString(R.string.delete_timelinereply), getString(R.string.dialogTitle),
                Gravity.NO_GRAVITY, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelectedReply();
                        deleteReplyDialog.dismiss();
                    }
                }, getString(R.string.cancel), getString(R.string.confirm), 4);
        addDialog(deleteReplyDialog);
    }

    private void copyReply(Context context) {
        if (selectedReply != null) {
            AppUtils.copyToClipboard(selectedReply.content, context);
            ToastUtils.showToast(R.string.chatdetail_copyed);
        }
    }

    private void replyToSelected() {
        if (selectedReply != null) {
            openQuickReply(selectedReply.replyid, selectedReply.nick);
        }
    }

    /**
     * Both the reply object and its id go to the presenter; with no selection nothing happens.
     */
    private void deleteSelectedReply() {
        if (selectedReply == null) {
            return;
        }
        presenter.deleteReply(selectedReply, selectedReply.replyid);
    }

    private void showMoreMenu() {
        // The item list is fixed on the first open: report always, and delete only when the user
        // owns the post or presenter.canDeletePost allows it.
        if (moreMenuDialog == null) {

            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.pop_jubao));
            if (presenter.isOwner() || presenter.canDeletePost()) {
                items.add(getString(R.string.pop_shanchu));
            }

            ListDialog.ItemClickListener itemClickListener = new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0:
                            UmengEventTracker.getInstance().trackCommunityDetailMore
                                    (TopicDetailActivity.this, 1);
                            jubaoHuatiDetail();
                            break;
                        case 1:
                            showDeleteDialog();
                            break;
                        // A position of -1 only records tracker event 2.
                        case -1:
                            UmengEventTracker.getInstance().trackCommunityDetailMore
                                    (TopicDetailActivity.this, 2);
                            break;
                    }
                }
            };
            moreMenuDialog = new ListDialog(this);
            moreMenuDialog.setItems(items);
            moreMenuDialog.setOnItemClickListener(itemClickListener);
            addDialog(moreMenuDialog);
        }

        moreMenuDialog.show();
    }

    private void showDeleteDialog() {
        // Confirming calls presenter.deletePost and then dismisses the dialog held in
        // deletePostDialog.
        deletePostDialog = DialogUtils.showConfirmDialog(TopicDetailActivity.this, getString(R.string.delete_post), getString(R.string.dialogTitle),
                Gravity.NO_GRAVITY, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.deletePost();
                        deletePostDialog.dismiss();
                    }
                }, getString(R.string.cancel), getString(R.string.confirm), 4);
    }

    // 举报此话题
    public void jubaoHuatiDetail() {
        // Reports the topic itself: presenter.reportReply gets the id "0" in place of a reply id,
        // with the chosen reason index and the reason array.
        new AlertDialog.Builder(this).setTitle(getString(R.string.usershow_jubao_tip))
                .setItems(reportReasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.showText(
                                getString(R.string.huati_chatdetail_jubao_pop));
                        presenter.reportReply(reportReasons, "0", which);
                    }
                }).create().show();
    }
}
