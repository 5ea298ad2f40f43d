/*
 * Drives the topic detail screen as an activity that implements TopicDetailView: it builds the
 * list headers and title bar, then hands loading, paging, sharing, adding replies and deleting
 * them to a TopicDetailPresenter, which calls back through the view methods at the end. Every
 * method first checks the static $blinject; when it is set, the call is forwarded with a key
 * string and the arguments, and the local body is skipped. The views found in findViewById and the
 * presenter created in processBiz are used by most other methods, so those two must have run
 * first. Quick replies go out to QuickReplyActivity with request code 888 and come back through
 * onActivityResult or a PostReplyEventBus event, and the draft text and images are kept here
 * between openings. Page visibility reports go through checkPageTag, and the exiting and
 * skipNextPause flags gate them in onPause and onStop.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.ralvodor.bean.HomeListener;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.module.discovery.mvp.topicdetail.TopicDetailPresenter;
import com.ralvodor.module.discovery.mvp.view.TopicDetailView;
import com.ralvodor.module.discovery.view.TopicContentTitleBar;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.dialog.ListDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * @Description:话题详情页
 */

public class TopicDetailActivity extends FrameBaseActivity implements TopicDetailView {

    /**
     * Static delegate shared by all instances. When it is non-null, every method below forwards to
     * its ralvodor$inject with a key string and its arguments, boxing primitives, and returns the
     * cast result instead of running the local body. It is volatile, so a value written on one
     * thread is seen by calls on another.
     */
    public static volatile BLRalvoDorInject $blinject;

    private RefreshListView   listView;
    private LinearLayout      loadingLayout;
    private View              bottomBar;
    private Button            rightButton;
    private View              titleBarView;
    private TextView          quickReplyText;
    private View              leftButton;
    private TextView          titleText;
    private ImageView         loadingImage;
    private ImageView         recycledImage;
    private Button            shareButton;

    /**
     * Draft of the quick reply, kept between openings of QuickReplyActivity. openQuickReply sends
     * it out, applyQuickReplyResult refills it from the result, and resetQuickReply empties it.
     */
    private String            quickReplyContent;
    private ArrayList<Image>  quickReplyImages;

    /**
     * Tag sent by checkPageTag. It starts as PAGE_COVER. onStop sets it to PAGE_BACKSTAGE when the
     * app goes to the background on API 23+, and it returns to PAGE_COVER once a report of another
     * tag succeeds.
     */
    private String            pageTag = PAGE_COVER;
    private static final String PAGE_BACKSTAGE = "backstage";
    private static final String PAGE_COVER     = "cover";

    /**
     * Created only below API 23 by initHomeListener, so it stays null on newer systems; onDestroy
     * touches it only under the same isSdk23Plus check.
     */
    private HomeListener      homeListener;
    private ListDialog topicMenu;
    private ListDialog replyMenu;
    private ListDialog ownReplyMenu;
    private Dialog            popupDialog;
    private Dialog            deletePostDialog;
    /**
     * Reply last picked in the list through onReplySelected. The copy, report, reply and delete
     * actions all read it and do nothing while it is null.
     */
    private TopicReplyListParseBean.Reply selectedReply;
    private TopicDetailPresenter  mPresenter;
    private TopicContentTitleBar contentTitleBar;
    private View                 spacerHeader;
    private View                 replyHeaderView;
    private TextView             replyCountText;
    private TextView             newestText;
    private TextView             cornerText;
    private View                 replySlide;
    private View                 newestSlide;
    private AlertDialog          deleteReplyDialog;
    private Handler              handler;
    private View                 loadFailView;
    private TextView             loadingText;
    private TextView             emptyReplyText;
    private View emptyView;
    private View          noExistsView;

    /**
     * Filled with four report reasons in processBiz; both report dialogs show them in this order,
     * which fixes each reason's item index.
     */
    private String[] reportReasons;
    /**
     * onBackPressed sets exiting and the static setter sets skipNextPause. While either is true,
     * the next onPause, or the next qualifying onStop, skips the page tag report and clears both
     * flags.
     */
    private boolean exiting;
    private boolean skipNextPause;
    /**
     * replyPosted makes onBackPressed return result 999 once any quick reply has come back with
     * data; quickReplyHandled is set at the same point.
     */
    private boolean replyPosted = false;
    private boolean quickReplyHandled = false;
    /**
     * True on API 23 and later, set in loadLayout. It decides whether the home key listener and
     * screen-off receiver are used, or whether onStop checks for backgrounding instead.
     */
    private boolean isSdk23Plus = false;

    /**
     * Static accessors give code that holds an instance access to private fields and methods. Each
     * one forwards to $blinject when it is set and otherwise reads, writes or calls the member
     * directly; the setters return the value they assign.
     */
    public static TopicDetailPresenter getPresenter(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (TopicDetailPresenter) $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/TopicDetailActivity;)Lcom/ralvodor/module/discovery/mvp/c/a;",topicDetailActivity);
        }else {
            return topicDetailActivity.mPresenter;
        }
    }

    /**
     * Stores and returns the new tag; checkPageTag later reports whatever value is stored here.
     */
    public static String setPageTag(TopicDetailActivity topicDetailActivity,String pageTag) {
        if($blinject!=null){
            return (String) $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/TopicDetailActivity;Ljava/lang/String;)Ljava/lang/String;",topicDetailActivity,pageTag);
        }else {
            return topicDetailActivity.pageTag = pageTag;
        }
    }

    public static void updateState(TopicDetailActivity topicDetailActivity,int state) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/TopicDetailActivity;I)V",topicDetailActivity,new Integer(state));
        }else {
            topicDetailActivity.updateState(state);
        }
    }

    public static void copyReply(TopicDetailActivity topicDetailActivity,Context context) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/TopicDetailActivity;Landroid/content/Context;)V",topicDetailActivity,context);
        }else {
            topicDetailActivity.copyReply(context);
        }
    }

    /**
     * Passing true makes the next onPause, or a background onStop on API 23+, skip one page tag
     * report.
     */
    public static boolean setSkipNextPause(TopicDetailActivity topicDetailActivity,boolean skipNextPause) {
        if($blinject!=null){
            return (Boolean) $blinject.ralvodor$inject("a.(Lcom/ralvodor/activity/TopicDetailActivity;Z)Z",topicDetailActivity,new Boolean(skipNextPause));
        }else {
            return topicDetailActivity.skipNextPause = skipNextPause;
        }
    }

    public static TextView getReplyCountText(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (TextView) $blinject.ralvodor$inject("b.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/widget/TextView;",topicDetailActivity);
        }else {
            return topicDetailActivity.replyCountText;
        }
    }

    public static void showReportDialog(TopicDetailActivity topicDetailActivity,Context context) {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/activity/TopicDetailActivity;Landroid/content/Context;)V",topicDetailActivity,context);
        }else {
            topicDetailActivity.showReportDialog(context);
        }
    }

    public static TextView getNewestText(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (TextView) $blinject.ralvodor$inject("c.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/widget/TextView;",topicDetailActivity);
        }else {
            return topicDetailActivity.newestText;
        }
    }

    public static void showDeleteReplyDialog(TopicDetailActivity topicDetailActivity, Context context) {
        if($blinject!=null){
            $blinject.ralvodor$inject("c.(Lcom/ralvodor/activity/TopicDetailActivity;Landroid/content/Context;)V",topicDetailActivity,context);
        }else {
            topicDetailActivity.showDeleteReplyDialog(context);
        }
    }

    public static View getReplySlide(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (View) $blinject.ralvodor$inject("d.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/view/View;",topicDetailActivity);
        }else {
            return topicDetailActivity.replySlide;
        }
    }

    public static View getNewestSlide(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (View) $blinject.ralvodor$inject("e.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/view/View;",topicDetailActivity);
        }else {
            return topicDetailActivity.newestSlide;
        }
    }

    public static TextView getCornerText(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (TextView) $blinject.ralvodor$inject("f.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/widget/TextView;",topicDetailActivity);
        }else {
            return topicDetailActivity.cornerText;
        }
    }

    /**
     * Static route to the private checkPageTag for code that holds an instance.
     */
    public static void checkPageTag(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            $blinject.ralvodor$inject("g.(Lcom/ralvodor/activity/TopicDetailActivity;)V",topicDetailActivity);
        }else {
            topicDetailActivity.checkPageTag();
        }
    }

    public static Handler getHandler(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (Handler) $blinject.ralvodor$inject("h.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/os/Handler;",topicDetailActivity);
        }else {
            return topicDetailActivity.handler;
        }
    }

    /**
     * Returns null until showDeletePostDialog has run once.
     */
    public static Dialog getDeletePostDialog(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (Dialog) $blinject.ralvodor$inject("i.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/app/Dialog;",topicDetailActivity);
        }else {
            return topicDetailActivity.deletePostDialog;
        }
    }

    public static RefreshListView getListView(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (RefreshListView) $blinject.ralvodor$inject("j.(Lcom/ralvodor/activity/TopicDetailActivity;)Lcom/ralvodor/view/RefreshListView;",topicDetailActivity);
        }else {
            return topicDetailActivity.listView;
        }
    }

    public static TopicContentTitleBar getContentTitleBar(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (TopicContentTitleBar) $blinject.ralvodor$inject("k.(Lcom/ralvodor/activity/TopicDetailActivity;)Lcom/ralvodor/module/discovery/view/TopicContentTitleBar;",topicDetailActivity);
        }else {
            return topicDetailActivity.contentTitleBar;
        }
    }

    public static void replyToSelected(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            $blinject.ralvodor$inject("l.(Lcom/ralvodor/activity/TopicDetailActivity;)V",topicDetailActivity);
        }else {
            topicDetailActivity.replyToSelected();
        }
    }

    /**
     * Null until processBiz fills the array.
     */
    public static String[] getReportReasons(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (String[]) $blinject.ralvodor$inject("m.(Lcom/ralvodor/activity/TopicDetailActivity;)[Ljava/lang/String;",topicDetailActivity);
        }else {
            return topicDetailActivity.reportReasons;
        }
    }

    public static TopicReplyListParseBean.Reply getSelectedReply(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (TopicReplyListParseBean.Reply) $blinject.ralvodor$inject("n.(Lcom/ralvodor/activity/TopicDetailActivity;)Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;",topicDetailActivity);
        }else {
            return topicDetailActivity.selectedReply;
        }
    }

    public static void deleteSelectedReply(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            $blinject.ralvodor$inject("o.(Lcom/ralvodor/activity/TopicDetailActivity;)V",topicDetailActivity);
        }else {
            topicDetailActivity.deleteSelectedReply();
        }
    }

    /**
     * Null until showDeleteReplyDialog has run.
     */
    public static AlertDialog getDeleteReplyDialog(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (AlertDialog) $blinject.ralvodor$inject("p.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/app/AlertDialog;",topicDetailActivity);
        }else {
            return topicDetailActivity.deleteReplyDialog;
        }
    }

    public static void showDeletePostDialog(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            $blinject.ralvodor$inject("q.(Lcom/ralvodor/activity/TopicDetailActivity;)V",topicDetailActivity);
        }else {
            topicDetailActivity.showDeletePostDialog();
        }
    }

    public static View getLoadFailView(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (View) $blinject.ralvodor$inject("r.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/view/View;",topicDetailActivity);
        }else {
            return topicDetailActivity.loadFailView;
        }
    }

    public static Button getRightButton(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (Button) $blinject.ralvodor$inject("s.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/widget/Button;",topicDetailActivity);
        }else {
            return topicDetailActivity.rightButton;
        }
    }

    public static Button getShareButton(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (Button) $blinject.ralvodor$inject("t.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/widget/Button;",topicDetailActivity);
        }else {
            return topicDetailActivity.shareButton;
        }
    }

    public static TextView getQuickReplyText(TopicDetailActivity topicDetailActivity) {
        if($blinject!=null){
            return (TextView) $blinject.ralvodor$inject("u.(Lcom/ralvodor/activity/TopicDetailActivity;)Landroid/widget/TextView;",topicDetailActivity);
        }else {
            return topicDetailActivity.quickReplyText;
        }
    }

    @Override
    public void loadLayout() {
        if($blinject!=null){
            $blinject.ralvodor$inject("loadLayout.()V",this);
        }else {
            // The window flags are set before setContentView so the content is created with them;
            // the keep-screen-on flag stays for the life of this window.
            initWindowFlags();
            // 保持屏幕常亮
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Records API 23+ once, so later lifecycle methods can branch on the field without
            // reading the SDK level again.
            if(AppUtils2.getSdkVersion() >= Build.VERSION_CODES.M){
                isSdk23Plus = true;
            }
            setContentView(R.layout.activity_topic_detail);
        }
    }

    @Override
    public void findViewById() {
        if($blinject!=null){
            $blinject.ralvodor$inject("findViewById.()V",this);
        }else {
            // Looks up every view used later. The right and share buttons start hidden, and their
            // labels are set anyway.
            loadFailView =findViewById(R.id.ly_loading_fail);
            loadingLayout = (LinearLayout) findViewById(R.id.ly_loading);
            loadingImage= (ImageView) findViewById(R.id.iv_loading);
            titleBarView = findViewById(R.id.view_title);
            leftButton = titleBarView.findViewById(R.id.navi_bar_leftbtn);
            titleText = (TextView) titleBarView.findViewById(R.id.title_bar_center_text);
            titleText.setText(R.string.chatdetail_title);
            rightButton = (Button) titleBarView.findViewById(R.id.right_btn);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getString(R.string.more));
            shareButton = (Button) titleBarView.findViewById(R.id.btnShare);
            shareButton.setVisibility(View.GONE);
            shareButton.setText(R.string.share);
            quickReplyText = (TextView) findViewById(R.id.text_quick_reply);
            bottomBar = findViewById(R.id.rel_bottom);
            listView = (RefreshListView) findViewById(R.id.listDetail);
            // Pull-to-refresh and pull-to-load are turned off and automatic loading of more is
            // turned on; setPullLoadEnable later lets the presenter switch pull-to-load.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
            listView.setAutoLoadEnable(true);

            mViewGone(loadFailView);
            mViewGone(bottomBar);
            mViewVisible(titleText);
            mViewVisible(leftButton);

            // Header order matters. The list shows the author bar first, then the spacer handed to
            // the presenter, then the reply tab header, then the loading row, all above any
            // replies.
            initContentTitleBar();
            initSpacerHeader();
            initReplyHeader();
            initLoadingHeader();
        }
    }

    private void initContentTitleBar() {
        if($blinject!=null){
            $blinject.ralvodor$inject("h.()V",this);
        }else {
            contentTitleBar = new TopicContentTitleBar(this);
            listView.addHeaderView(contentTitleBar);
        }
    }

    private void initSpacerHeader() {
        if($blinject!=null){
            $blinject.ralvodor$inject("i.()V",this);
        }else {
            // Empty FrameLayout whose only use here is to be passed to the presenter as a
            // container in processBiz.
            spacerHeader = new FrameLayout(this);
            listView.addHeaderView(spacerHeader);
        }
    }

    private void initReplyHeader() {
        if($blinject!=null){
            $blinject.ralvodor$inject("j.()V",this);
        }else {
            replyHeaderView = createReplyHeaderView();
            listView.addHeaderView(replyHeaderView);
        }
    }

    private void initLoadingHeader() {
        if($blinject!=null){
            $blinject.ralvodor$inject("k.()V",this);
        }else {
            loadingText = createLoadingTextView();
            listView.addHeaderView(loadingText);
        }
    }

    private View createReplyHeaderView() {
        if($blinject!=null){
            return (View) $blinject.ralvodor$inject("l.()Landroid/view/View;",this);
        }else {
            // Inflates the tab header and keeps references to its two tab labels, the corner badge
            // and the two slide indicators, which the static accessors expose. The badge shows
            // until the preference under that key is true. The two tabs get their own click
            // listeners rather than this activity's onClick.
            replyHeaderView = getLayoutInflater().inflate(R.layout.layout_huati_detail_header, null);
            replyCountText = (TextView) replyHeaderView.findViewById(R.id.tv_reply);
            newestText = (TextView) replyHeaderView.findViewById(R.id.tv_newest);
            cornerText = (TextView) replyHeaderView.findViewById(R.id.tv_corner);
            replySlide = replyHeaderView.findViewById(R.id.view_slide_reply);
            newestSlide = replyHeaderView.findViewById(R.id.view_slide_newest);
            if(!SharedPrefs.getBoolean("TOPIC_DETAIL_TAB_NEWEAT", false)) {
                cornerText.setVisibility(View.VISIBLE);
            }
            replyCountText.setOnClickListener(new ReplyTabClickListener(this));
            newestText.setOnClickListener(new NewestTabClickListener(this));
            return replyHeaderView;
        }
    }


    private TextView createLoadingTextView() {
        if($blinject!=null){
            return (TextView) $blinject.ralvodor$inject("m.()Landroid/widget/TextView;",this);
        }else {
            // Placeholder row shown while replies load: grey centred text, 40dp of top and 60dp of
            // bottom padding, white background and full list width. It uses
            // AbsListView.LayoutParams because the view is added as a list header.
            TextView textView = new TextView(this);
            textView.setTextColor(Color.parseColor("#b2b3b5"));
            textView.setText(R.string.loading);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, DensityUtils.dp2px(this,40.0F), 0, DensityUtils.dp2px(this,60.0F));
            textView.setBackgroundColor(Color.WHITE);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return textView;
        }
    }

    @Override
    public void setListener() {
        if($blinject!=null){
            $blinject.ralvodor$inject("setListener.()V",this);
        }else {
            // Only the back button is wired to onClick here; refresh and load-more events from the
            // list go to TopicRefreshListener.
            leftButton.setOnClickListener(this);
            listView.setRefreshListener(new TopicRefreshListener(this));
        }
    }

    @Override
    public void processBiz() {
        if($blinject!=null){
            $blinject.ralvodor$inject("processBiz.()V",this);
        }else {
            // The handler is created here and cleared in onDestroy. The presenter needs listView
            // and spacerHeader, so it has to be created after findViewById; spacerHeader is a
            // FrameLayout, so the ViewGroup cast holds.
            handler = new Handler();
            mPresenter = new TopicDetailPresenter(this,this);
            mPresenter.attachListView(listView,(ViewGroup) spacerHeader);
            // Below API 23 the home key and the screen-off broadcast are watched directly;
            // onDestroy undoes both under the same condition.
            if(!isSdk23Plus) {
                // 6.0以下系统主动监听home键和锁屏
                initHomeListener();
                registerScreenOffReceiver();
            }

            TitleBarUtils.linkTitleBar(titleBarView,listView);
            leftButton.setVisibility(View.VISIBLE);
            // The back label comes from the caller's backString extra and falls back to the
            // generic back string when that extra is null or empty.
            String lastBackString = getIntent().getStringExtra("backString");
            String backText = TextUtils.isEmpty(lastBackString) ? getString(R.string.back) : lastBackString;
            NetworkUtil.setBackText(this, backText);
            reportReasons = new String[]{getString(R.string.huatidetail_jubao_1), getString(R.string.huatidetail_jubao_2),
                    getString(R.string.huatidetail_jubao_3), getString(R.string.huatidetail_jubao_4)};

            // When the user is not logged in (login state 0 or below), both title buttons stay
            // hidden.
            if(LoginHelper.getLoginState() <= 0){
                rightButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refresh(Object... params) {
        if($blinject!=null){
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V",this,params);
        }
    }

    @Override
    public void onClick(View v) {
        if($blinject!=null){
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V",this,v);
        }else {
            // Dispatches clicks from the title bar and from list rows. The avatar, name, image,
            // item and reply cases cast getTag() to a Reply, so those rows must carry their Reply
            // in the view tag.
            switch (v.getId()) {
                case R.id.navi_bar_leftbtn:
                case R.id.imgBack:
                    onBackPressed();
                    break;
                case R.id.imgIcon:
                case R.id.textUserNameFrom:
                    // Opening a profile needs a login; without one, the login screen opens
                    // instead.
                    if(LoginHelper.getLoginState() > 0){
                        openUserHome((TopicReplyListParseBean.Reply) v.getTag());
                    } else {
                        LoginHelper.toLogin(this);
                    }
                    break;
                case R.id.reply_img:
                    openBigImage(v);
                    break;
                case R.id.right_btn:
                    showTopicMenu();
                    ActionTracker.getInstance().trackTopicAction(this,0);
                    break;
                case R.id.btnShare:
                    ActionTracker.getInstance().trackShare(this,0);
                    mPresenter.share();
                    break;
                case R.id.rel_chatdetail_item:
                    onReplySelected((TopicReplyListParseBean.Reply)v.getTag());
                    break;
                // Closes any open popup before the composer opens. It passes "0" and an empty nick
                // where the tv_reply case passes a reply's id and nick.
                case R.id.text_quick_reply:
                    if(popupDialog!=null && popupDialog.isShowing()){
                        popupDialog.dismiss();
                    }
                    if(LoginHelper.getLoginState() > 0){
                        openQuickReply("0", "");
                    }else {
                        LoginHelper.toLogin(this);
                    }
                    break;
                case R.id.tv_reply:
                    if(LoginHelper.getLoginState() > 0){
                        TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply)v.getTag();
                        openQuickReply(reply.replyid, reply.nick);
                    }else {
                        LoginHelper.toLogin(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        if($blinject!=null){
            $blinject.ralvodor$inject("onDestroy.()V",this);
        }else {
            // Teardown order: stop the presenter, reset the tracker's source fields to 0, stop the
            // home watcher and the screen-off receiver only where they were started, release the
            // presenter, drop pending handler work, then reset the draft before the base class is
            // destroyed.
            mPresenter.stop();
            ActionTracker.getInstance().sourceType = 0;
            ActionTracker.getInstance().sourceIndex = 0;
            // 6.0以下版本才监听home键
            if(!isSdk23Plus) {
                homeListener.stopWatch();
                // 解除锁屏广播接收者
                unregisterScreenOffReceiver();
            }
            mPresenter.release();

            // removeCallbacksAndMessages(null) drops every pending runnable and message, so
            // nothing posted earlier runs after teardown.
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            addDialog(topicMenu);
            addDialog(replyMenu);

            BitmapUtil.recycle(recycledImage);

            resetQuickReply();
            super.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if($blinject!=null){
            $blinject.ralvodor$inject("onPause.()V",this);
        }else {
            // One report is skipped right after onBackPressed or setSkipNextPause(true), and both
            // flags are cleared in that case so the following pause reports again. On API 23+, a
            // later onStop in the same exit therefore finds both flags already cleared.
            if (!exiting && !skipNextPause) {
                LogUtil.info((Object) "onPause");
                checkPageTag();
            } else {
                exiting = false;
                skipNextPause = false;
            }
            super.onPause();
        }
    }

    @Override
    public void onStop() {
        if($blinject!=null){
            $blinject.ralvodor$inject("onStop.()V",this);
        }else {
            // On API 23+ there is no home or screen-off watcher, so backgrounding is detected
            // here. If the whole app is in the background, the tag becomes PAGE_BACKSTAGE and is
            // reported, unless an exit or skip is pending, in which case only the flags are
            // cleared.
            super.onStop();
            if (isSdk23Plus && NetworkUtil.isBackground((Context) this)){
                // Android 6.0+系统判断用户前后台
                if (!exiting && !skipNextPause) {
                    LogUtil.info((Object)"onStop");
                    pageTag = PAGE_BACKSTAGE;
                    checkPageTag();
                } else {
                    exiting = false;
                    skipNextPause = false;
                }
            }
        }
    }

    public void onEvent(PostReplyEventBus postReplyEventBus) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("onEvent.(Lcom/ralvodor/bean/PostReplyEventBus;)V", this, postReplyEventBus);
        } else {
            // Handles a reply posted from elsewhere. It acts only when the event's reply has a
            // post_id equal to this topic's; events for other topics leave the list and the draft
            // untouched. On a match the draft is cleared before the reply is appended.
            if (postReplyEventBus != null && quickReplyText != null && postReplyEventBus.getReply() != null) {
                if(mPresenter.getPostId().equals(postReplyEventBus.getReply().post_id)){
                    resetQuickReply();
                    mPresenter.addReply(postReplyEventBus.getReply());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if($blinject!=null){
            $blinject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V",this,new Integer(requestCode),new Integer(resultCode),data);
        }else {
            // Every result code, 999 or otherwise, goes to handleActivityResult in the same way.
            // The result is then passed to the share API so that a share started from this screen
            // receives its callback.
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
    }

    @Override
    public void onBackPressed() {
        if($blinject!=null){
            $blinject.ralvodor$inject("onBackPressed.()V",this);
        }else {
            // The caller gets result 999 only if a quick reply was posted during this visit.
            // Setting exiting makes the pause that follows finish() skip its report.
            if(replyPosted){
                setResult(999);
            }
            exiting = true;
            finish();
        }
    }

    private void initWindowFlags() {
        if($blinject!=null){
            $blinject.ralvodor$inject("n.()V",this);
        }else {
            // Requests hardware acceleration on every device except those whose lowercased model
            // name starts with the prefix checked here; a null model counts as not matching.
            if(Build.MODEL == null || !(Build.MODEL.toLowerCase().startsWith("mi 2")) ) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }
    }

    private void initHomeListener() {
        if($blinject!=null){
            $blinject.ralvodor$inject("o.()V",this);
        }else {
            // Home key presses go to TopicHomePressedListener; startWatch here is paired with
            // stopWatch in onDestroy.
            homeListener = new HomeListener(this);
            homeListener.setOnHomePressedListener(new TopicHomePressedListener(this));
            homeListener.startWatch();
        }
    }

    private void openUserHome(TopicReplyListParseBean.Reply reply) {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V",this,reply);
        }else {
            // Opens the author's profile using the reply's member id, nick and photo.
            Intent userHome = new Intent(this, UserHomeShowAty.class);
            userHome.putExtra("targetid", reply.memberid);
            userHome.putExtra("showName", reply.nick);
            userHome.putExtra("showIconUrl", reply.photo);
            startActivity(userHome);
        }
    }

    private void openBigImage(final View view) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Landroid/view/View;)V",this,view);
        }else {
            // Opens the image viewer with a one-element list that holds the reply's pics string,
            // at position 0, along with the reply id, the reply text and this topic's post id. The
            // anonymous ArrayList subclass declares its own serialVersionUID because it is stored
            // as a Serializable.
            final TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) view.getTag();
            final Intent imgDetail = new Intent(this, BigImageActivity.class);
            Bundle bd = new Bundle();
            final String pics = reply.pics;
            bd.putSerializable("pics", new ArrayList<String>() {
                private static final long serialVersionUID = 1L;

                {
                    add(pics);
                }
            });
            bd.putString("replyid", reply.replyid);
            bd.putInt("position", 0);
            bd.putString("content", reply.content);
            bd.putBoolean("ishuati", true);
            bd.putString("post_id", mPresenter.getPostId());
            imgDetail.putExtras(bd);
            startActivity(imgDetail);
        }
    }

    private void openQuickReply(String replyId, String nick) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;)V",this,replyId,nick);
        }else {
            // Starts the composer with request code 888, which handleActivityResult matches, and
            // passes the current draft text and images so a half-written reply comes back.
            // Example: after a saved draft of "hi", tapping reply again sends quickReplyContent
            // "hi".
            MobclickAgent.onEvent(this, "CLK_MESSAGE_REPLY");
            Intent intent = new Intent(this, QuickReplyActivity.class);
            intent.putExtra("replyid", replyId);
            intent.putExtra("nick", nick);
            intent.putExtra("post_id", mPresenter.getPostId());
            intent.putExtra("plate_id", mPresenter.getPlateId());
            intent.putExtra("isReplyHuati", true);
            intent.putExtra("quickReplyContent", quickReplyContent);
            intent.putExtra("quickReplyImages", quickReplyImages);
            startActivityForResult(intent, 888);
            ActionTracker.getInstance().trackTopicAction(this,3);
        }
    }

    private void applyQuickReplyResult(Intent data) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(Landroid/content/Intent;)V", this, data);
        } else if (null != data && quickReplyText != null) {
            // Keeps the returned draft and shows it on the reply bar. With empty text and no
            // images the bar shows the plain reply label; otherwise it shows a red prefix followed
            // by the text. Example: text "hi" with no images gives "[草稿] hi", with red on
            // characters 0 to 5.
            quickReplyContent = data.getStringExtra("quickReplyContent");
            quickReplyImages = (ArrayList<Image>) data.getSerializableExtra("quickReplyImages");
            if(TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)){
                quickReplyText.setText( R.string.reply);
            }else {
                // The image prefix is used whenever at least one image exists, whatever the text
                // is.
                String draftBox = (quickReplyImages == null || quickReplyImages.size() <= 0) ? "[草稿] " : "[图片] ";
                SpannableStringBuilder ssb = new SpannableStringBuilder(draftBox);
                ssb.append(quickReplyContent);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0, draftBox.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ExpressionUtil.get(TopicDetailActivity.this).setText(quickReplyText, ssb);
            }
            LogUtil.debug((Object) ("quickReplyImages=" + quickReplyImages));
        }
    }

    private void handleActivityResult(int requestCode, Intent data) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(ILandroid/content/Intent;)V",this,new Integer(requestCode),data);
        }else {
            // Only the composer's request code 888 is handled. A null Intent means nothing came
            // back, so the draft is cleared.
            if (requestCode == 888) {
                // 快捷回复
                if (data != null && quickReplyText != null) {
                    handleQuickReplyResult(data);
                } else {
                    resetQuickReply();
                }
            }
        }

    }

    private void handleQuickReplyResult(Intent data) {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.(Landroid/content/Intent;)V",this,data);
        }else {
            // Marks that a reply went out, so onBackPressed returns 999. Unless the
            // DO_NOT_LOAD_THE_LAST extra is true, the reply in COMMUNITY_REPLY is appended through
            // the presenter. The draft fields are then refreshed from the same Intent.
            replyPosted = true;
            quickReplyHandled = true;
            if (!data.getBooleanExtra("DO_NOT_LOAD_THE_LAST", false)) {
                TopicReplyListParseBean.Reply reply = data != null ? (TopicReplyListParseBean.Reply) data.getParcelableExtra("COMMUNITY_REPLY") : null;
                mPresenter.addReply(reply);
            }

            applyQuickReplyResult(data);
        }
    }

    private void showDeletePostDialog() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("p.()V", this);
        } else {
            // Keeps the dialog so the static getter can reach it; confirming goes to
            // DeletePostConfirmListener.
            deletePostDialog = DialogUtils.showConfirmDialog(this,
                    getString(R.string.delete_post),
                    getString(R.string.dialogTitle),
                    0,
                    null,
                    new DeletePostConfirmListener(this),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    4);
        }
    }

    private void deleteSelectedReply() {
        if($blinject!=null){
            $blinject.ralvodor$inject("q.()V",this);
        }else {
            if (selectedReply != null) {
                // Passes the presenter both the reply and its id.
                mPresenter.deleteReply(selectedReply, selectedReply.replyid);
            }
        }
    }

    private void resetQuickReply() {
        if($blinject!=null){
            $blinject.ralvodor$inject("r.()V",this);
        }else {
            // Restores the plain reply label and empties the draft. The image list is cleared in
            // place rather than replaced, so any other holder of the same list object also sees it
            // empty.
            quickReplyText.setText(R.string.reply);
            quickReplyContent = "";
            if (quickReplyImages != null && quickReplyImages.size() > 0) {
                quickReplyImages.clear();
            }
        }
    }

    @Override
    public void showApplyDeleteDialog() {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.()V",this);
        }else {
            // Offers three delete reasons and then cancel as list items, in this order;
            // DeleteReasonClickListener receives the index of the tapped item.
            final String authName = getString(R.string.apply_delreason_1_tip);
            final String teacherName = getString(R.string.apply_delreason_2_tip);
            final String friendName = getString(R.string.apply_delreason_3_tip);
            final String cancelName = getString(R.string.cancel);

            final String appDelDialogTitle = getString(R.string.apply_del_tip);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(appDelDialogTitle);
            builder.setItems(new String[]{authName, teacherName, friendName, cancelName},new DeleteReasonClickListener(this));
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onPostDeleted() {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.()V",this);
        }else {
            // Posted through runOnUiThread, which runs it at once on the UI thread and queues it
            // from any other thread, so the presenter may call this from any thread.
            TopicDetailActivity.this.runOnUiThread(
                    new PostDeletedRunnable(this));
        }
    }

    private void updateState(int state) {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.(I)V",this,new Integer(state));
        }
    }

    public void onReplySelected(TopicReplyListParseBean.Reply selected) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V", this, selected);
        } else {
            // A null selection changes nothing but is still logged. Replies by the current member
            // get the four-item menu that includes delete; other replies get the three-item menu.
            // The chosen reply stays in selectedReply for the menu actions.
            if (selected != null) {
                selectedReply = selected;
                if (mPresenter.isSelf(selected.memberid)) {
                    showOwnReplyMenu();
                } else {
                    showReplyMenu();
                }
            }
            LogUtil.logWithTag(currentPageName + " 点击列表的item", "checkinid=" + "," + "reply=" + selected, new Object[0]);
        }
    }

    /**
     * 检查页面标签
     */
    private void checkPageTag() {
        // Reports the current tag through the presenter. If the report returns true and the tag
        // was not PAGE_COVER, the tag goes back to PAGE_COVER. Example: after onStop sets
        // PAGE_BACKSTAGE and that report succeeds, the next report sends PAGE_COVER; if it fails,
        // PAGE_BACKSTAGE is sent again next time.
        if($blinject!=null){
            $blinject.ralvodor$inject("s.()V",this);
        }else {
            if (mPresenter.reportPageTag(pageTag) && !PAGE_COVER.equals(pageTag)) {
                pageTag = PAGE_COVER;
            }
        }
    }

    /**
     * 注册锁屏广播接收者
     */
    private void registerScreenOffReceiver() {
        if($blinject!=null){
            $blinject.ralvodor$inject("t.()V",this);
        }else {
            // Sends screen-off broadcasts to screenOffReceiver; this runs only below API 23.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, filter);
        }
    }

    /**
     * 反注册锁屏广播接收者
     */
    private void unregisterScreenOffReceiver() {
        if($blinject!=null){
            $blinject.ralvodor$inject("u.()V",this);
        }else {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so any exception here is dropped and teardown continues.
            if (screenOffReceiver != null)
                try {
                    unregisterReceiver(screenOffReceiver);
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * Created together with the activity, so register and unregister both work on the same
     * receiver instance.
     */
    private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);

    public void setBottomBarVisible(boolean show) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Z)V",this,new Boolean(show));
        }else {
            // Uses GONE rather than INVISIBLE, so the list takes the bar's space while the bar is
            // hidden.
            bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void createEmptyReplyText() {
        if($blinject!=null){
            $blinject.ralvodor$inject("c.()V",this);
        }else {
            // Built lazily by updateReplyHeader when there are no replies. It is styled like the
            // loading row, with the same padding and the same list header layout params.
            emptyReplyText = new TextView(this);
            emptyReplyText.setTextColor(Color.parseColor("#b2b3b5"));
            emptyReplyText.setText(R.string.detail_reply);
            emptyReplyText.setGravity(Gravity.CENTER);
            emptyReplyText.setPadding(0, DensityUtils.dp2px(this,40.0F), 0, DensityUtils.dp2px(this,60.0F));
            emptyReplyText.setBackgroundColor(Color.WHITE);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            emptyReplyText.setLayoutParams(params);
        }
    }


    private void clearListView() {
        if($blinject!=null){
            $blinject.ralvodor$inject("v.()V",this);
        }else {
            // Ends both the refresh indicator and the load-more indicator once a load has
            // finished.
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    private void setNoExistsVisible(boolean show) {
        if($blinject!=null){
            $blinject.ralvodor$inject("f.(Z)V",this,new Boolean(show));
        }else {
            // The first call inflates the ViewStub by making it visible. After inflation the stub
            // id no longer resolves, so the inflated layout is cached in noExistsView and later
            // calls only toggle it.
            if (noExistsView == null) {
                findViewById(R.id.vstub_post_no_exits).setVisibility(View.VISIBLE);
                noExistsView = findViewById(R.id.classchatdetail_no_exits_rl);
            }
            noExistsView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 回复菜单
     */
    private void showReplyMenu() {
        if($blinject!=null){
            $blinject.ralvodor$inject("w.()V",this);
        }else {
            // Built once and then reused. The items are reply, copy and report, in that order,
            // which fixes each item's index for ReplyMenuClickListener.
            if (replyMenu == null) {
                replyMenu = new ListDialog(this);
                ArrayList<String> menuTexts = new ArrayList<>();
                // 回复,复制,举报
                menuTexts.add(getString(R.string.chatdetail_reply));
                menuTexts.add(getString(R.string.chatdetail_copy));
                menuTexts.add(getString(R.string.pop_jubao));
                replyMenu.setItems(menuTexts);
                ReplyMenuClickListener listener = new ReplyMenuClickListener(this);
                replyMenu.setOnItemClickListener(listener);
                addDialog(replyMenu);
            }
            replyMenu.show();
        }
    }

    /**
     * 自己回复的菜单
     */
    private void showOwnReplyMenu() {
        if($blinject!=null){
            $blinject.ralvodor$inject("x.()V",this);
        }else {
            // Built once. The items are reply, copy, delete and report, so from index 2 on they
            // differ from the other reply menu.
            if (ownReplyMenu == null) {
                ownReplyMenu = new ListDialog(this);
                ArrayList<String> menuTexts = new ArrayList<>();
                // 回复,复制,删除,举报
                menuTexts.add(getString(R.string.chatdetail_reply));
                menuTexts.add(getString(R.string.chatdetail_copy));
                menuTexts.add(getString(R.string.delete));
                menuTexts.add(getString(R.string.pop_jubao));
                ownReplyMenu.setItems(menuTexts);
                OwnReplyMenuClickListener listener = new OwnReplyMenuClickListener(this);
                ownReplyMenu.setOnItemClickListener(listener);
                addDialog(ownReplyMenu);
            }
            ownReplyMenu.show();
        }
    }

    /**
     * 显示举报对话框
     */
    private void showReportDialog(Context context) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Landroid/content/Context;)V",this,context);
        }else {
            // Needs a selected reply; the items come from the reasons array filled in processBiz.
            if (selectedReply != null) {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.usershow_jubao_tip))
                        .setItems(reportReasons, new ReplyReportClickListener(this))
                        .create().show();
            }
        }
    }

    /**
     * 删除一条回复的对话框
     */
    private void showDeleteReplyDialog(Context context) {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.(Landroid/content/Context;)V",this,context);
        }else {
            // Uses the passed context as the host. The dialog is kept for the static getter and
            // passed to addDialog, as the menus are.
            deleteReplyDialog = DialogUtils.showConfirmDialog(context,
                    getString(R.string.delete_timelinereply),
                    getString(R.string.dialogTitle),
                    0,
                    null,
                    new DeleteReplyConfirmListener(this),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    4);
            addDialog(deleteReplyDialog);
        }
    }

    /**
     * 复制一条回复的内容
     */
    private void copyReply(Context context) {
        if($blinject!=null){
            $blinject.ralvodor$inject("c.(Landroid/content/Context;)V",this,context);
        }else {
            if (selectedReply != null) {
                // Copies the selected reply's content with TitleBarUtils.copyText and then
                // confirms with a toast.
                TitleBarUtils.copyText(selectedReply.content, context);
                ToastUtils.show(context, R.string.chatdetail_copyed);
            }
        }
    }

    /**
     * 回复和评论
     */
    private void replyToSelected() {
        if($blinject!=null){
            $blinject.ralvodor$inject("y.()V",this);
        }else {
            if (selectedReply != null) {
                // Opens the composer aimed at the selected reply's id and nick.
                openQuickReply(selectedReply.replyid, selectedReply.nick);
            }
        }
    }

    /**
     * 显示话题菜单
     */
    private void showTopicMenu() {
        if($blinject!=null){
            $blinject.ralvodor$inject("z.()V",this);
        }else {
            // The menu is built only once, so canDeletePost is read only on the first open. It
            // holds report alone, or report followed by delete when deletion is allowed.
            if (topicMenu == null) {
                final ArrayList<String> menuNames = new ArrayList<>();
                menuNames.add(getString(R.string.pop_jubao));
                if (mPresenter.canDeletePost()) {
                    menuNames.add(getString(R.string.pop_shanchu));
                }
                TopicMenuClickListener listener = new TopicMenuClickListener(this);
                topicMenu = new ListDialog(this);
                topicMenu.setItems(menuNames);
                topicMenu.setOnItemClickListener(listener);
                addDialog(topicMenu);
            }
            topicMenu.show();
        }
    }

    public void showReportMenu() {
        if($blinject!=null){
            $blinject.ralvodor$inject("d.()V",this);
        }else {
            // Report dialog for the topic itself rather than for a reply; unlike showReportDialog,
            // it needs no selected reply.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.usershow_jubao_tip))
                    .setItems(reportReasons, new TopicReportClickListener(this))
                    .create().show();
        }

    }

    @Override
    public void showPostNotExists() {
        if($blinject!=null){
            $blinject.ralvodor$inject("e.()V",this);
        }else {
            // Replaces the screen with the not-found view by hiding the list, both title buttons,
            // the bottom bar and the loading spinner.
            mViewGone(listView);
            mViewGone(rightButton);
            mViewGone(shareButton);

            setBottomBarVisible(false);
            setNoExistsVisible(true);
            setLoadingVisible(false);
        }
    }

    @Override
    public void showEmptyView(){
        if($blinject!=null){
            $blinject.ralvodor$inject("f.()V",this);
        }else {
            // Reuses the not-found layout. The first call inflates it through setNoExistsVisible
            // and keeps it as emptyView, and later calls only show it.
            listView.setVisibility(View.GONE);
            if (emptyView == null) {
                setNoExistsVisible(true);
                emptyView = noExistsView;
            }
            emptyView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadingVisible(boolean show) {
        if($blinject!=null){
            $blinject.ralvodor$inject("b.(Z)V",this,new Boolean(show));
        }else {
            // Switches the spinner animation and its container together.
            ViewUtils.animateLoading(loadingImage, show);
            loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showTopicDetail(TopicDetailBean topicDetailBean) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/bean/TopicDetailBean;)V",this,topicDetailBean);
        }else {
            // Fills the author bar from the post's nick, photo, mtype, plate id, member id, medal
            // name, medal colour and plate name; the bean's post must be non-null.
            contentTitleBar.setHeaderInfo(new TopicContentTitleBar.HeaderInfo( topicDetailBean.post.nick,
                    topicDetailBean.post.photo,topicDetailBean.post.mtype,topicDetailBean.post.plate_id,topicDetailBean.post.memberid,topicDetailBean.post.medalName,topicDetailBean.post.medalColor,topicDetailBean.post.plate_name));
        }

    }

    @Override
    public void onLoadFinished(final BaseAdapter adapter, boolean showLoadFail, ViewUtils.OnReloadListener onLoadFailViewClickListener) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(Landroid/widget/BaseAdapter;ZLcom/ralvodor/util/k$a;)V",this,adapter,new Boolean(showLoadFail),onLoadFailViewClickListener);
        }else {
            // Stops the list indicators and the spinner first. With an adapter and showLoadFail
            // true, the failure is bound through ViewUtils.bindLoadFail. In every other case,
            // including a null adapter, the full load-fail view is shown and its click goes to
            // LoadFailClickListener, which wraps the reload callback.
            clearListView();
            setLoadingVisible(false);
            if (adapter != null && showLoadFail) {
                ViewUtils.bindLoadFail(adapter, loadFailView, onLoadFailViewClickListener);
            } else {
                loadFailView.setVisibility(View.VISIBLE);
                loadFailView.setOnClickListener(new LoadFailClickListener(this, onLoadFailViewClickListener));
            }
        }
    }

    @Override
    public void setPullLoadEnable(boolean show) {
        if($blinject!=null){
            $blinject.ralvodor$inject("c.(Z)V",this,new Boolean(show));
        }else {
            // Lets the presenter switch pull-to-load, which findViewById turned off.
            listView.setPullLoadEnable(show);
        }
    }

    @Override
    public void setReplyCount(int replyCount) {
        if($blinject!=null){
            $blinject.ralvodor$inject("a.(I)V",this,new Integer(replyCount));
        }else {
            // Formats the count into the reply tab label with the reply_count string.
            replyCountText.setText(getString(R.string.reply_count, replyCount));
        }
    }

    @Override
    public void setLoadMoreEnd(boolean show) {
        if($blinject!=null){
            $blinject.ralvodor$inject("d.(Z)V",this,new Boolean(show));
        }else {
            listView.setLoadMoreEnd(show);
        }
    }

    @Override
    public void updateReplyHeader(boolean show) {
        if($blinject!=null){
            $blinject.ralvodor$inject("e.(Z)V",this,new Boolean(show));
        }else {
            // 移除加载提示
            if(loadingText != null) {
                listView.removeHeaderView(loadingText);
                loadingText = null;
            }
            if(emptyReplyText != null) {
                listView.removeHeaderView(emptyReplyText);
            }

            if(!show) {
                if (emptyReplyText == null) {
                    createEmptyReplyText();
                }
                listView.addHeaderView(emptyReplyText);
            }
        }
    }

    @Override
    public void onReplyListChanged() {
        if($blinject!=null){
            $blinject.ralvodor$inject("g.()V",this);
        }else {
            // Posts ReplyListChangedRunnable to the UI thread, so the presenter may report changes
            // from any thread.
            runOnUiThread(new ReplyListChangedRunnable(this));
        }
    }
}
