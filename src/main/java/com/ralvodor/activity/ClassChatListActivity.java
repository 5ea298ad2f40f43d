/*
 * Runs a class's timeline screen: a zoomable header with the class name, cover and shortcut items,
 * a list header with pinned posts, publish progress and an ad banner, and a paged list of posts
 * with their replies and likes. Every method first reads the static $blinject; when it is set, the
 * call goes to its ralvodor$inject with a string key and the arguments, and the local body does
 * not run. In the local path, processBiz reads views that findViewById assigned, and it creates
 * the ClassHomePresenter, reads the class from the intent and starts the first feed request. Feed,
 * banner, like, review and reply-delete responses reach the nested ResponseCallback, which
 * switches on the request's string resource id and writes results into the presenter's topList,
 * chatList and item beans. Results from child screens come back through onActivityResult, which
 * either patches the current item in place or reloads from page one.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.helper.LoginHelper;
import com.ralvodor.module.integral.adapter.BannerAdapter;
import com.ralvodor.adapter.TopChatAdapter;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageQuoteBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.drawable.RoundStateDrawable;
import com.ralvodor.event.FinishActivityEvent;
import com.ralvodor.event.RefreshClassChatListEvent;
import com.ralvodor.fragment.classhome.ClassHomeContract;
import com.ralvodor.fragment.classhome.ClassHomePresenter;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageManager;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.TimelineReplyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.ViewOffsetHelper;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.ShadeProcessBar;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextFontRound;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.lantemex.ImageLoader;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级动态聊天列表
 */
public class ClassChatListActivity extends FrameBaseActivity implements ClassHomeContract.ViewCallback {
    /**
     * When non-null, every method of the activity hands its call to ralvodor$inject and returns
     * that result instead of running its own body; when null, the local body runs.
     * ResponseCallback checks its own separate field in the same way.
     */
    public static volatile BLRalvoDorInject $blinject;
    private LinearLayout animLayout;
    private TextView progressText;
    private TextView errorText;
    private CustomListView uploadList;
    private TextFontRound iconFont;
    private View emptyView;
    private ClassChatAdapter adapter;
    private TopChatAdapter uploadAdapter;
    private ShadeProcessBar progressBar;
    private boolean showAttendance;
    private Dialog loadingDialog;
    private ClassHomePresenter presenter;
    private Dialog classDialog;
    /**
     * Created empty in processBiz and read from outside the instance through getPublishList.
     */
    private ArrayList<ChatdetailPublish> publishList;
    private View.OnClickListener publishClickListener;
    private ListDialog publishMenu;
    private ListDialog postMenu;
    private ListDialog deleteMenu;
    /**
     * Backs postMenu; showPostMenu removes or re-adds the delete entry in this list on each call.
     */
    private ArrayList<String> postMenuItems;
    public LayoutInflater inflater;
    public ViewStub loadingStub;
    /**
     * Set just before the first feed request in processBiz; ResponseCallback logs the milliseconds
     * elapsed since then when the feed response arrives.
     */
    public long requestStartTime;
    private View listContainer;
    private View moreItem;
    private View checkItem;
    private View liveItem;
    private View contactItem;
    private View loadFailView;
    private TextView classNameText;
    private XExpandableListView listView;
    private RoundButton writeButton;
    private ImageView coverImage;
    private View switchView;
    private TextFont leftFont;
    private TextView backText;
    private RelativeLayout topBar;
    private BannerView adBanner;
    private TextView closeAdText;
    /**
     * Set in findViewById to half the screen width, the same height given to the zoom header and
     * the top bar; topTitleHeight comes from the toptitle_height dimension.
     */
    private int headerHeight;
    private int topTitleHeight;
    private View uploadHeader;
    private View headerView;
    private int screenWidth;
    private int halfWidth;
    /**
     * Starts true; updateLoadingState shows the full-screen loading stub and hides the list and
     * top bar only while this is false.
     */
    private boolean firstLoad = true;
    private final int requestCodeEdit;
    private final int requestCodeDetail;
    /**
     * One HTTP callback shared by the banner, ad-click and reply-delete requests made here; it is
     * built in the constructor, so it already exists before any view setup.
     */
    private ResponseCallback adCallback;
    /**
     * Becomes true once loadLayout has installed the content view.
     */
    public boolean layoutLoaded;
    private BroadcastReceiver receiver;
    private XExpandableListView.OnXScrollListener scrollListener;

    /**
     * Builds only the helpers that hold this activity; views and the presenter are assigned later
     * in findViewById and processBiz. The request code fields get 1011 and 1012, the same values
     * onActivityResult compares as plain numbers.
     */
    public ClassChatListActivity() {
        requestCodeEdit = 1011;
        requestCodeDetail = 1012;
        adCallback = new ResponseCallback(this);
        layoutLoaded = false;
        receiver = new ClassChatBroadcastReceiver(this);
        scrollListener = new ClassChatScrollListener(this);
    }

    /**
     * Static entry points like this one give code outside the instance access to a private field
     * or method of the given activity; ResponseCallback uses this one to reach the presenter's
     * current item, reply, like and review data.
     */
    public static ClassHomePresenter getPresenter(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (ClassHomePresenter) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/ClassChatListActivity;)Lcom/ralvodor/fragment/a/c;",
                act) : act.presenter;
    }

    /**
     * ResponseCallback passes the parsed teacher_timeline_feed response here; the local path ends
     * in applyFeed, which also ignores a null bean.
     */
    public static void showFeed(ClassChatListActivity act, TimelineFeedParseBean parseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/ClassChatListActivity;Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V",
                    act, parseBean);
        } else {
            act.applyFeed(parseBean);
        }
    }

    /**
     * Starts a feed request for the given activity through setLoadingState; the flag is passed on
     * to presenter.requestFeed as the scroll-to-first-item choice.
     */
    public static void setLoading(ClassChatListActivity act, boolean scrollToTop) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/ClassChatListActivity;Z)V", act, new Boolean(scrollToTop));
        } else {
            act.setLoadingState(scrollToTop);
        }
    }

    /**
     * Returns true only when the item was a feed item with data whose ad link was opened and
     * reported; see handleAdClickItem.
     */
    public static boolean handleAdClick(ClassChatListActivity act, ClassChatListBean selectedItem) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? ((Boolean) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/ClassChatListActivity;Lcom/ralvodor/bean/ClassChatListBean;)Z",
                act, selectedItem)).booleanValue() : act.handleAdClickItem(selectedItem);
    }

    /**
     * Resets paging to the first page and requests again through reloadFromStart.
     */
    public static void reloadFeed(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/activity/ClassChatListActivity;)V", act);
        } else {
            act.reloadFromStart();
        }
    }

    /**
     * The getters from here to getAdCallback return a field of the given activity; most stay null
     * or 0 until the setup method that assigns them has run, while adCallback exists from
     * construction on.
     */
    public static ArrayList getPublishList(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (ArrayList) inject.ralvodor$inject("c.(Lcom/ralvodor/activity/ClassChatListActivity;)Ljava/util/ArrayList;",
                act) : act.publishList;
    }

    public static View getHeaderView(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (View) inject.ralvodor$inject("d.(Lcom/ralvodor/activity/ClassChatListActivity;)Landroid/view/View;",
                act) : act.headerView;
    }

    public static XExpandableListView getListView(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (XExpandableListView) inject.ralvodor$inject("e.(Lcom/ralvodor/activity/ClassChatListActivity;)Lcom/ralvodor/view/XExpandableListView;",
                act) : act.listView;
    }

    public static int getTopTitleHeight(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? ((Number) inject.ralvodor$inject("f.(Lcom/ralvodor/activity/ClassChatListActivity;)I", act))
                .intValue() : act.topTitleHeight;
    }

    public static int getHeaderHeight(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? ((Number) inject.ralvodor$inject("g.(Lcom/ralvodor/activity/ClassChatListActivity;)I", act))
                .intValue() : act.headerHeight;
    }

    public static RelativeLayout getTopBar(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (RelativeLayout) inject.ralvodor$inject("h.(Lcom/ralvodor/activity/ClassChatListActivity;)Landroid/widget/RelativeLayout;",
                act) : act.topBar;
    }

    /**
     * Returns listContainer, the ll_item_list view, rather than the contactItem field.
     */
    public static View getContactItem(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (View) inject.ralvodor$inject("i.(Lcom/ralvodor/activity/ClassChatListActivity;)Landroid/view/View;",
                act) : act.listContainer;
    }

    /**
     * Returns null until processBiz has built the adapter, which it does only for a logged-in user
     * with class info.
     */
    public static ClassChatAdapter getAdapter(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (ClassChatAdapter) inject.ralvodor$inject("j.(Lcom/ralvodor/activity/ClassChatListActivity;)Lcom/ralvodor/viewopt/c;",
                act) : act.adapter;
    }

    /**
     * ResponseCallback calls this after a successful review to drop presenter.selectedItem from
     * the loaded posts.
     */
    public static void onRemoveSelected(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("k.(Lcom/ralvodor/activity/ClassChatListActivity;)V", act);
        } else {
            act.removeSelectedItem();
        }
    }

    /**
     * Null until initLoadFailView has inflated the failure stub.
     */
    public static View getLoadFailView(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (View) inject.ralvodor$inject("l.(Lcom/ralvodor/activity/ClassChatListActivity;)Landroid/view/View;",
                act) : act.loadFailView;
    }

    /**
     * Null before initUploadHeader and again after onDestroy has released it; showBanners checks
     * for that before touching the banner.
     */
    public static BannerView getAdBanner(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (BannerView) inject.ralvodor$inject("m.(Lcom/ralvodor/activity/ClassChatListActivity;)Lcom/ralvodor/view/BannerView;",
                act) : act.adBanner;
    }

    public static ResponseCallback getAdCallback(ClassChatListActivity act) {
        BLRalvoDorInject inject = $blinject;
        return inject != null
                ? (ResponseCallback) inject.ralvodor$inject("n.(Lcom/ralvodor/activity/ClassChatListActivity;)Lcom/ralvodor/activity/ClassChatListActivity$a;",
                act) : act.adCallback;
    }

    /**
     * Reads presenter.style, so processBiz must have created the presenter; processBiz takes the
     * value from the style intent extra, defaulting to 0.
     */
    public int getStyle() {
        BLRalvoDorInject inject = $blinject;
        return inject != null ? ((Number) inject.ralvodor$inject("a.()I", this)).intValue() : presenter.style;
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.class_chat_list_activity);
            layoutLoaded = true;
        }
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
        } else {
            // The header view is inflated without a parent here and handed to the list as its zoom
            // header at the end of this method.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.classchat_listview_header, null);
            switchView = findViewById(R.id.view_switch);
            leftFont = (TextFont) switchView.findViewById(R.id.text_left);
            backText = (TextView) switchView.findViewById(R.id.text_back);
            backText.setTextColor(Color.parseColor("#ffffff"));
            topBar = (RelativeLayout) findViewById(R.id.classCoverTopBar);
            moreItem = findViewById(R.id.ll_item_more);
            contactItem = findViewById(R.id.ll_item_contact);
            checkItem = findViewById(R.id.ll_item_check);
            liveItem = findViewById(R.id.ll_item_live);
            classNameText = (TextView) findViewById(R.id.textClassName);
            writeButton = (RoundButton) findViewById(R.id.imgWrite);
            listView = (XExpandableListView) findViewById(R.id.listClassList);
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setPullRefreshEnable(true);
            coverImage = (ImageView) findViewById(R.id.classCoverBg);
            coverImage.setOnClickListener(this);
            listContainer = findViewById(R.id.ll_item_list);
            loadingStub = (ViewStub) findViewById(R.id.lv_loading_viewstub);
            leftFont.setText("U");
            // setIconItem writes the given glyph and label into each shortcut item's iconFont and
            // iconName children.
            setIconItem(contactItem, "e", getString(R.string.class_contact));
            setIconItem(liveItem, "H", getString(R.string.home_oper9));
            setIconItem(checkItem, "I", getString(R.string.check));
            setIconItem(moreItem, "t", getString(R.string.more));
            float dimension = getResources().getDimension(R.dimen.back_text_left2);
            // Moves the check item by the back_text_left2 dimension through ViewOffsetHelper.
            new ViewOffsetHelper(checkItem).setOffset(0, dimension);
            // Screen width in pixels; half of it becomes the zoom header height and the top bar
            // height, so a 1080 px wide screen gives 540 px for both.
            screenWidth = NetworkUtil.getScreenSize((Context) this)[0];
            halfWidth = screenWidth / 2;
            topTitleHeight = (int) getResources().getDimension(R.dimen.toptitle_height);
            headerHeight = halfWidth;
            listView.setZoomHeaderView(headerView, halfWidth);
            // -1 is MATCH_PARENT, so the top bar spans the full width at the same half-width
            // height as the zoom header.
            topBar.setLayoutParams(new FrameLayout.LayoutParams(-1, halfWidth));
        }
    }

    /**
     * Inflates the load-failure stub on demand. A ViewStub inflates once and is then gone from the
     * hierarchy, so later calls find no stub and leave loadFailView as it was.
     */
    public void initLoadFailView() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
        } else {
            ViewStub loadFailViewstub = (ViewStub) findViewById(R.id.ly_loading_fail_viewstub);
            if (loadFailViewstub != null) {
                loadFailView = loadFailViewstub.inflate().findViewById(R.id.ly_loading_fail);
            }
        }
    }

    /**
     * Builds the list header holding the pinned-post list, the publish progress and error rows,
     * the empty-content view and the ad banner, then adds it to listView. It needs listView and
     * the shortcut items from findViewById and the presenter from processBiz, which calls it only
     * for a logged-in user with class info.
     */
    private void initUploadHeader() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("l.()V", this);
        } else {
            long start = System.currentTimeMillis();
            uploadHeader = LayoutInflater.from(this).inflate(R.layout.classchat_listview_upload_header, null);
            animLayout = (LinearLayout) uploadHeader.findViewById(R.id.lin_anim);
            progressBar = (ShadeProcessBar) uploadHeader.findViewById(R.id.animation_view);
            progressText = (TextView) uploadHeader.findViewById(R.id.text_publish_progress);
            errorText = (TextView) uploadHeader.findViewById(R.id.text_publish_error);
            uploadList = (CustomListView) uploadHeader.findViewById(R.id.listMessageList);
            listView.setVerticalFadingEdgeEnabled(false);
            iconFont = (TextFontRound) uploadHeader.findViewById(R.id.icon_font);
            iconFont.setCornerRadiusRatio(0.4f);
            ((View) progressText.getParent()).setVisibility(View.GONE);
            ((View) errorText.getParent()).setVisibility(View.GONE);
            // The empty view stays hidden until applyFeed finds no posts loaded at all.
            emptyView = uploadHeader.findViewById(R.id.ll_notcontent);
            emptyView.setVisibility(View.GONE);
            // The shortcut items get their click handler here rather than in setListener, so they
            // respond only once this header has been built.
            contactItem.setOnClickListener(this);
            liveItem.setOnClickListener(this);
            checkItem.setOnClickListener(this);
            moreItem.setOnClickListener(this);
            // The adapter is built over presenter.topList; applyFeed and onActivityResult change
            // that list and then call notifyDataSetChanged on this adapter.
            uploadAdapter = new TopChatAdapter(this, presenter.topList);
            uploadList.setAdapter(uploadAdapter);
            uploadList.setOnItemClickListener(new TopChatItemClickListener(this));
            adBanner = (BannerView) uploadHeader.findViewById(R.id.bv_class_ads);
            closeAdText = (TextView) uploadHeader.findViewById(R.id.tv_close_ad);
            closeAdText.setOnClickListener(this);
            RoundStateDrawable itemStyle = new RoundStateDrawable(0x33000000, 0x33000000);
            itemStyle.setCornerRatio(0.5f);
            closeAdText.setBackgroundDrawable(itemStyle);
            closeAdText.setText(TextFont.IconTypefaceLoader.getIcon(closeAdText.getContext(), '{'));
            listView.addHeaderView(uploadHeader);
            LogUtil.error("ClassChatActStart", "initheader====>" + (System.currentTimeMillis() - start), new Object[0]);
        }
    }

    /**
     * Both progress helpers do nothing until initUploadHeader has assigned progressBar.
     */
    private void showProgress() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("m.()V", this);
        } else if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.start();
        }
    }

    private void hideProgress() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("n.()V", this);
        } else if (progressBar != null) {
            progressBar.stop();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
        } else {
            // The back switch's click reaches onClick, which ends the screen through
            // finishWithResult.
            switchView.setVisibility(View.VISIBLE);
            switchView.setOnClickListener(this);
            writeButton.setOnClickListener(this);
            switchView.setOnClickListener(this);
            // Refresh events from the list go to ClassChatRefreshListener; scroll events go to the
            // listener built in the constructor.
            listView.setXListViewListener(new ClassChatRefreshListener(this));
            listView.setOnScrollListener(scrollListener);
            // Registered on the shared PushMessageManager instance; onDestroy sets that listener
            // back to null.
            PushMessageManager.getInstance().setListener(new ClassChatPushListener(this));
        }
    }

    /**
     * Sums up pending publishes for this class into the header's progress or error row. Each entry
     * whose checkinid list includes this class counts once as matched and, by statu, as failed
     * (-1), sending (1) or paused (3); maxProgress keeps the largest progress and never drops
     * below 1. Example: two entries sending at 30 and 60 plus one failed show the error row with a
     * count of 1.
     */
    public void updatePublishStatus(List<ChatdetailPublish> data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/util/List;)V", this, data);
        } else if (progressText != null && errorText != null) {
            // The click listener for both rows is created on the first update and reused
            // afterwards.
            if (publishClickListener == null) {
                publishClickListener = new PublishStateClickListener(this);
                ((ViewGroup) progressText.getParent()).setOnClickListener(publishClickListener);
                ((ViewGroup) errorText.getParent()).setOnClickListener(publishClickListener);
            }
            int sendingCount = 0, pausedCount = 0, errorCount = 0;
            int size = data != null ? data.size() : 0;
            int maxProgress = 1;
            int curClassCount = 0;
            boolean hasPublishCurClass = false;
            boolean needCompress = false;
            for (int i = 0; i < size; i++) {
                ChatdetailPublish publish = data.get(i);
                // Only entries of this class are counted. A publish to several classes holds their
                // checkinids joined by commas, so this class's checkinid is matched as a whole item.
                if (publish == null || publish.checkinid == null || presenter.checkinid == null || !("," + publish.checkinid + ",").contains("," + presenter.checkinid + ",")) {
                    continue;
                }
                hasPublishCurClass = true;
                ++curClassCount;
                if (publish.statu == -1) {
                    ++errorCount;
                } else if (publish.statu == 1) {
                    ++sendingCount;
                    // Reassigned for every sending entry, so the last sending entry in the list
                    // decides whether the compress text replaces the count text.
                    needCompress = publish.videoStatus == 0 && publish.isHasSendVideo && publish.progress <= 1;
                } else if (publish.statu == 3) {
                    ++pausedCount;
                }
                if (maxProgress < publish.progress) {
                    maxProgress = publish.progress;
                }
            }
            // With no entry for this class, both rows are hidden and the progress animation stops.
            if (!hasPublishCurClass) {
                ((ViewGroup) progressText.getParent()).setVisibility(View.GONE);
                ((ViewGroup) errorText.getParent()).setVisibility(View.GONE);
                hideProgress();
            } else {
                // A single failure takes priority: the error row shows even while other entries
                // are still sending or paused.
                if ((sendingCount > 0 || pausedCount > 0) && errorCount == 0) {
                    ((ViewGroup) progressText.getParent()).setVisibility(View.VISIBLE);
                    ((ViewGroup) errorText.getParent()).setVisibility(View.GONE);
                    if (pausedCount > 0) {
                        // The count passed here is this class's entry count, not pausedCount, so
                        // entries in any status are included.
                        progressText.setText(getString(R.string.classchat_sendpause, Integer.valueOf(curClassCount), Integer.valueOf(maxProgress)));
                    } else {
                        // needCompress holds only when the deciding entry has a video to send,
                        // videoStatus 0 and progress of at most 1.
                        if (needCompress) {
                            progressText.setText(R.string.classchat_video_compress);
                        } else {
                            progressText.setText(getString(R.string.classchat_sending, Integer.valueOf(curClassCount), Integer.valueOf(maxProgress)));
                        }
                    }
                    showProgress();
                } else {
                    ((ViewGroup) progressText.getParent()).setVisibility(View.GONE);
                    ((ViewGroup) errorText.getParent()).setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.classchat_sendfail, Integer.valueOf(errorCount)));
                    hideProgress();
                }
            }
            LogUtil.info(String.format("isTarget=%s,sending=%s,pause=%s,fail=%s,progress=%s", hasPublishCurClass, sendingCount, pausedCount, errorCount, maxProgress));
        }
    }

    /**
     * Sets up the screen's data once the views exist: creates the presenter, registers the
     * receiver, reads class info, role flags and style from the intent, and for a logged-in user
     * with class info builds the adapters and starts the first feed request. Without login or
     * class info, the list and back switch are hidden instead. It reads views assigned in
     * findViewById, so that must have run first.
     */
    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
        } else {
            presenter = new ClassHomePresenter(this);
            presenter.reloadHome = false;

            // The three publishdetail actions come through the app-local broadcast manager, while
            // connectivity changes need a system-wide registration; the same receiver object
            // handles both.
            IntentFilter single = new IntentFilter();
            single.addAction("android.ralvodor.publishdetail.viewUpdate");
            single.addAction("android.ralvodor.publishdetail.ENDUPDATE");
            single.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
            // These registrations are undone in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, single);
            registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

            publishList = new ArrayList<>();

            // classInfo is null when the extra is missing; each use of it in this method checks
            // for that.
            presenter.classInfo = (CheckinClassBean) getIntent().getParcelableExtra("classInfo");
            if (presenter.classInfo != null) {
                classNameText.setText(presenter.classInfo.classname);
            }
            LogUtil.error("fragments", "checkinid===>" + (presenter.classInfo != null ? presenter.classInfo.checkinid : null), new Object[0]);

            // Attendance is opt-in through the showAttendence extra, defaulting to false.
            showAttendance = getIntent().getBooleanExtra("showAttendence", false);
            if (presenter.classInfo != null) {
                presenter.checkinid = presenter.classInfo.checkinid;
                presenter.isManager = presenter.classInfo.is_manager;
            }
            // The live item appears only when classInfo.camera is 1.
            if (presenter.classInfo != null && presenter.classInfo.camera == 1) {
                liveItem.setVisibility(View.VISIBLE);
            } else {
                liveItem.setVisibility(View.GONE);
            }
            // An is_manager of "1" or a roleid of "3" shows the contact and more items, and the
            // check item too when the attendance extra is set; everyone else sees none of the
            // three.
            if ((presenter.classInfo != null && "1".equals(presenter.classInfo.is_manager)) || (presenter.classInfo != null && "3".equals(presenter.classInfo.roleid))) {
                if (showAttendance) {
                    checkItem.setVisibility(View.VISIBLE);
                } else {
                    checkItem.setVisibility(View.GONE);
                }
                contactItem.setVisibility(View.VISIBLE);
                moreItem.setVisibility(View.VISIBLE);
            } else {
                checkItem.setVisibility(View.GONE);
                contactItem.setVisibility(View.GONE);
                moreItem.setVisibility(View.GONE);
            }
            presenter.style = getIntent().getIntExtra("style", 0);
            // A login state above 0 counts as logged in here; only this path builds the header
            // colors, upload header and adapters, so adapter and uploadAdapter stay null
            // otherwise.
            if (LoginHelper.getLoginState() > 0 && presenter.classInfo != null) {
                applyHeaderColor(presenter.classInfo.pbar, presenter.classInfo.cbar);
                initUploadHeader();
                adapter = new ClassChatAdapter(this, presenter);
                adapter.setOnItemActionListener(new ClassChatItemActionListener(this));
                listView.setAdapter(adapter);
                adapter.bindListView(listView);
                // setLoadingState(true) asks requestFeed to scroll to the first item;
                // ResponseCallback measures the response time from requestStartTime.
                requestStartTime = System.currentTimeMillis();
                setLoadingState(true);
                // A class name stored in SharedPrefs replaces the one from the intent.
                refreshClassName();
            } else {
                listView.setVisibility(View.GONE);
                switchView.setVisibility(View.GONE);
                ViewUtils.showLoading(loadingStub, false);
            }
            updateWriteButton();
        }
    }

    /**
     * Shows the write button only to a non-visitor on a class that is not graduated, and then only
     * when roleId is 3 or more or isManager is "1". Example: roleId 2 with isManager "0" hides it;
     * roleId 2 with isManager "1" shows it.
     */
    private void updateWriteButton() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("o.()V", this);
        } else if (LoginHelper.getLoginState() != LoginHelper.STATE_VISITOR && presenter.classInfo != null && !presenter.classInfo.isGraduated()) {
            if (presenter.classInfo.getRoleId() < 3 && !"1".equals(presenter.isManager)) {
                writeButton.setVisibility(View.GONE);
            } else {
                writeButton.setVisibility(View.VISIBLE);
            }
        } else {
            writeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    /**
     * Back does not call super; finishWithResult sets the result and finishes.
     */
    @Override
    public void onBackPressed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", this);
        } else {
            finishWithResult();
        }
    }

    /**
     * Returns result 1003 with the current class info, the style and keywordNum 0. 1003 is also
     * the result code onActivityResult treats as updated class info coming back from a child
     * screen.
     */
    private void finishWithResult() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("p.()V", this);
        } else {
            Intent intent = new Intent();
            if (presenter.classInfo != null) {
                intent.putExtra("checkin", presenter.classInfo);
            }
            intent.putExtra("style", presenter.style);
            intent.putExtra("keywordNum", 0);
            setResult(1003, intent);
            finish();
        }
    }

    /**
     * Undoes the registrations from processBiz and setListener: both receiver registrations and
     * the push listener. The banner is then released and nulled, so a later banner response finds
     * no banner and is skipped.
     */
    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            unregisterReceiver(receiver);
            PushMessageManager.getInstance().setListener((PushMessageManager.OnMessageListener) null);
            if (adBanner != null) {
                adBanner.release();
                adBanner = null;
            }
            super.onDestroy();
        }
    }

    /**
     * One handler for every clickable view on the screen, switched on view id; the intent created
     * at the top is used only by the contact branch.
     */
    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
        } else {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.imgWrite:
                    // initPermission runs on every click; on API 23 and above both storage
                    // permissions must already be granted, otherwise only a toast shows and the
                    // menu stays closed.
                    initPermission();
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean permissionWrite = PermissionManager.getInstance().hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                        boolean permissionRead = PermissionManager.getInstance().hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
                        if (!permissionWrite || !permissionRead) {
                            ToastUtils.show(this, R.string.need_read_write_sdk_premissions);
                            break;
                        }
                    }
                    // Without a class checkinid the click does nothing more.
                    if (presenter.classInfo != null && !TextUtils.isEmpty(presenter.classInfo.checkinid)) {
                        showPublishMenu();
                    }
                    break;
                case R.id.tv_close_ad:
                    ((ViewGroup) closeAdText.getParent()).setVisibility(View.GONE);
                    ResponseCallback.runCloseBanner(adCallback);
                    break;
                case R.id.ll_item_contact: {
                    // Opens the member list for this class; the UmengUtils event carries the
                    // kindergarten id only when classInfo is present.
                    intent.setClass(this, AddFromClassListAty.class);
                    intent.putExtra("classCheckin", presenter.classInfo);
                    intent.putExtra("checkinid", presenter.checkinid);
                    IntentUtils.startActivity(this, intent);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (presenter.classInfo != null) {
                            jsonObject.put("kid", presenter.classInfo.kindergartenid);
                        }
                        UmengUtils.onEvent(this, getString(R.string.event_class_member), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.ll_item_check: {
                    // Builds the attendance page URL from CARD_HOST, the stored clientid, openid
                    // and accesstoken, and the class ids, and passes the same values as a map to
                    // AppLinkHelper. The item is visible only when processBiz found classInfo with
                    // a manager flag or roleid "3" and the attendance extra set.
                    String clientid = SharedPrefs.getString("clientid", "1");
                    String openid = SharedPrefs.getString("openid", "");
                    String accesstoken = SharedPrefs.getString("accesstoken", "");
                    AppUtils2.getValue(this, "HTML_HOST");
                    String serverUrl = AppUtils2.getValue(this, "CARD_HOST") + "/app/chart/getAttendance.htm";
                    String roleID = presenter.classInfo.roleid;
                    // 园长的角色按 4 传递
                    String roleParam = "1".equals(presenter.classInfo.is_manager) ? "4" : roleID;
                    // Example: for a manager with kid 7 and classid 9 the query ends in
                    // &kid=7&classid=9&roleid=4; for anyone else roleid is the class's own roleid.
                    String url = serverUrl + "?clientid=" + clientid + "&openid=" + openid + "&accesstoken=" + accesstoken + "&kid="
                            + presenter.classInfo.kindergartenid + "&classid=" + presenter.classInfo.classid + "&roleid=" + roleParam;
                    HashMap map = new HashMap<>();
                    map.put("clientid", clientid);
                    map.put("openid", openid);
                    map.put("accesstoken", accesstoken);
                    map.put("kid", "" + presenter.classInfo.kindergartenid);
                    map.put("classid", presenter.classInfo.classid);
                    AppLinkHelper.open(this, url, false, false, map);
                    UmengUtils.onEvent(this, getString(R.string.event_class_attence));
                    break;
                }
                // Both views open MoreActivity with request code 1002; showDaka is true only when
                // the loaded feed's card is "1".
                case R.id.ll_item_more:
                case R.id.classchatlist_classsetting_tv: {
                    Intent data = new Intent(this, MoreActivity.class);
                    data.putExtra("classInfo", presenter.classInfo);
                    boolean showDaka = presenter.feedBean != null && "1".equals(presenter.feedBean.card);
                    data.putExtra("showDaka", showDaka);
                    startActivityForResult(data, 1002);
                    break;
                }
                case R.id.view_switch:
                    finishWithResult();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the four-option publish dialog once, registers it through addDialog and reuses it
     * afterwards. Every open clears the stored publish_group_kid, logs CLK_PUBLISH_BTN and resets
     * MediaCache after the dialog is shown.
     */
    private void showPublishMenu() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("q.()V", this);
        } else {
            if (publishMenu == null) {
                publishMenu = new ListDialog(this);
                ArrayList<String> items = new ArrayList<>();
                items.add(getString(R.string.publish_image));
                items.add(getString(R.string.publish_video));
                items.add(getString(R.string.publish_beauty_mode));
                items.add(getString(R.string.publish_text));
                publishMenu.setItems(items);
                PublishMenuClickListener listener = new PublishMenuClickListener(this, this);
                publishMenu.setOnItemClickListener(listener);
                addDialog(publishMenu);
            }
            // 清除关联班级信息
            SharedPrefs.putString("publish_group_kid", "");
            UmengUtils.onEvent(this, "CLK_PUBLISH_BTN");
            publishMenu.show();
            MediaCache.reset();
        }
    }

    /**
     * Opens the reply actions for presenter.curReplyData, which must be set before this is called.
     * The dialog and its three-item list are built once; each call keeps the delete entry only
     * when the reply's memberid matches the stored openid, and a re-added delete entry goes to the
     * end of the list.
     */
    @Override
    public void showPostMenu() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d_.()V", this);
        } else {
            String deleteStr = getString(R.string.pop_shanchu);
            if (postMenu == null) {
                postMenu = new ListDialog(this);
                postMenuItems = new ArrayList<>(3);
                postMenuItems.add(getString(R.string.reply));
                postMenuItems.add(getString(R.string.webview_openurl));
                postMenuItems.add(deleteStr);
                postMenu.setItems(postMenuItems);
                postMenu.setOnItemClickListener(new ReplyMenuClickListener(this));
                addDialog(postMenu);
            }
            // 只有自己的回复才显示删除
            if (SharedPrefs.getString("openid", "").equals(presenter.curReplyData.memberid)) {
                if (!postMenuItems.contains(deleteStr)) {
                    postMenuItems.add(deleteStr);
                }
            } else if (postMenuItems.contains(deleteStr)) {
                postMenuItems.remove(deleteStr);
            }
            postMenu.show();
        }
    }

    @Override
    public void onDataChanged() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.()V", this);
        }
    }

    /**
     * Needs the adapter that processBiz builds; it flags the data as changed and shows the
     * delete-success tip.
     */
    @Override
    public void onDeleteSuccess() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("e.()V", this);
        } else {
            adapter.setDataChanged(true);
            ToastUtils.showTip(this, getString(R.string.delete_success));
        }
    }

    @Override
    public void onTimelineList(TimelineListV2ParseBean v2ParseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TimelineListV2ParseBean;)V", this, v2ParseBean);
        }
    }

    @Override
    public void onTimelineListMore(TimelineListV2ParseBean v2ParseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/TimelineListV2ParseBean;)V", this, v2ParseBean);
        }
    }

    @Override
    public void onStatusUpdated() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("f.()V", this);
        }
    }

    @Override
    public void onOperationSuccess(BaseBean baseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/base/BaseBean;)V", this, baseBean);
        }
    }

    @Override
    public void onOperationFail(BaseBean baseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/base/BaseBean;)V", this, baseBean);
        }
    }

    /**
     * Same path as ResponseCallback's feed branch: both end in applyFeed.
     */
    @Override
    public void onFeedLoaded(TimelineFeedParseBean feedParseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V", this, feedParseBean);
        } else {
            applyFeed(feedParseBean);
        }
    }

    @Override
    public void onItemsUpdated() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("g.()V", this);
        }
    }

    @Override
    public void onItemsReset() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("h.()V", this);
        }
    }

    @Override
    public void onBannersLoaded(TeacherBannersParseBean baseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TeacherBannersParseBean;)V", this, baseBean);
        }
    }

    /**
     * A one-item delete dialog built on first use and reused; DeleteReplyMenuClickListener handles
     * the choice.
     */
    @Override
    public void showDeleteReplyMenu() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("i.()V", this);
        } else {
            if (deleteMenu == null) {
                deleteMenu = new ListDialog(this);
                ArrayList<String> actions = new ArrayList<>();
                actions.add(getString(R.string.delete));
                deleteMenu.setItems(actions);
                deleteMenu.setOnItemClickListener(new DeleteReplyMenuClickListener(this));
                addDialog(deleteMenu);
            }
            deleteMenu.show();
        }
    }

    /**
     * Posts the deletion with the shared adCallback, so the reply is taken out of the list only
     * when ResponseCallback gets errcode 0 for teacher_reply_delete, using presenter.curReplyData
     * as it stands at that time.
     */
    private void deleteReply(String checkinid, String replyid) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;)V", this, checkinid, replyid);
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.setContext(this, true);
            requestParams.put("checkinid", checkinid);
            requestParams.put("replyid", replyid);
            RequestManager.getInstance().post(R.string.teacher_reply_delete, requestParams, adCallback);
        }
    }

    /**
     * Only a feed item with data opens its ad URL and reports the ad id, returning true; anything
     * else, including null, returns false and does nothing.
     */
    private boolean handleAdClickItem(ClassChatListBean selectedItem) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (Boolean) inject.ralvodor$inject("a.(Lcom/ralvodor/bean/ClassChatListBean;)Z", this, selectedItem);
        }
        if (selectedItem != null && selectedItem.isFeedItem() && selectedItem.data != null) {
            AppLinkHelper.open(this, selectedItem.data.getAdUrl());
            ResponseCallback.reportAdClickStatic(adCallback, selectedItem.data.getAdId());
            return true;
        }
        return false;
    }

    /**
     * Quick reply and chat detail both use request code 888, which onActivityResult never checks;
     * it tells their results apart by result code.
     */
    @Override
    public void startQuickReply(Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/content/Intent;)V", this, data);
        } else {
            data.setClass(this, QuickReplyActivity.class);
            startActivityForResult(data, 888);
        }
    }

    @Override
    public void startChatDetail(Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Landroid/content/Intent;)V", this, data);
        } else {
            data.setClass(this, ClassChatDetailActivity.class);
            startActivityForResult(data, 888);
        }
    }

    /**
     * Not started for a result, so nothing from the user home screen comes back to
     * onActivityResult.
     */
    @Override
    public void startUserHome(Intent intent) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.(Landroid/content/Intent;)V", this, intent);
        } else {
            intent.setClass(this, UserHomeShowAty.class);
            IntentUtils.startActivity(this, intent);
        }
    }

    /**
     * Branches in a fixed order: result 1012 drops the selected item; request 1011 or result 5001
     * reloads from page one; otherwise request 1013 reloads, result 1003 takes new class info and
     * rewrites names in loaded items, and result 999 patches presenter.curChatItemDataBean. Any
     * other pair changes nothing. Example: request 888 with result 999 and a ClassChatDetailBean
     * replaces the item's replies, likes and status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode),
                    new Integer(resultCode), data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            LogUtil.info(currentPageName + ",onActivityResult()", "requestCode=" + requestCode + " , resultCode=" + resultCode, new Object[0]);
            if (resultCode == 1012) {
                removeSelectedItem();
            } else if (requestCode != 1011 && resultCode != 5001) {
                if (requestCode == 1013) {
                    reloadFromStart();
                } else if (resultCode == 1003) {
                    presenter.classInfo = (CheckinClassBean) data.getParcelableExtra("checkin");
                    // refreshHeaderInfo copies the new nick and memo into the loaded feed and
                    // posts; the adapter is null when processBiz skipped building it.
                    refreshHeaderInfo();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (resultCode == 999 && presenter.curChatItemDataBean != null) {
                    // The view count goes up even when data is null; in that case only the
                    // adapters are refreshed.
                    presenter.curChatItemDataBean.viewcount++;
                    if (data != null) {
                        ClassChatDetailBean detailBean = (ClassChatDetailBean) data.getParcelableExtra("ClassChatDetailBean");
                        ClassChatItemDataBean.ReplyData quoteReplyData = (ClassChatItemDataBean.ReplyData) data.getParcelableExtra("ReplyData");
                        String replyContent = data.getStringExtra("replyContent");
                        String replyid = data.getStringExtra("replyid");
                        LogUtil.error("replyAct", replyContent + "==" + replyid, new Object[0]);
                        // With a detail bean, its replies replace the item's reply list entry by
                        // entry, but only when the item already has a list; a null list stays null
                        // on this path.
                        if (detailBean != null) {
                            LogUtil.debug(getClass().getSimpleName(), "resultCode=" + resultCode + ", classHomePresent.curChatItemDataBean=" + presenter.curChatItemDataBean + ",detailBean=" + detailBean, new Object[0]);
                            // 用详情页返回的数据更新当前条目
                            presenter.curChatItemDataBean.status = detailBean.status;
                            if (presenter.curChatItemDataBean.reply_data != null) {
                                presenter.curChatItemDataBean.reply_data.clear();
                                for (ClassDetailMessageReplyBean replyBean : detailBean.reply) {
                                    ClassChatItemDataBean.ReplyData reply = new ClassChatItemDataBean.ReplyData();
                                    reply.checkinid = replyBean.checkinid;
                                    reply.content = replyBean.content;
                                    reply.memberid = replyBean.memberid;
                                    reply.mobile = replyBean.mobile;
                                    reply.nick = replyBean.nick;
                                    reply.replyid = replyBean.replyid;
                                    reply.status = replyBean.status;
                                    // Replies with a vpic get the [图片] marker appended to their
                                    // content; a quote copies only its quoteid and nick.
                                    if (!TextUtils.isEmpty(replyBean.vpic)) {
                                        reply.content = replyBean.content + "[图片]";
                                    }
                                    if (replyBean.quote != null) {
                                        ClassDetailMessageQuoteBean quote = replyBean.quote;
                                        reply.quoteid = quote.quoteid;
                                        reply.quotename = quote.nick;
                                    }
                                    presenter.curChatItemDataBean.reply_data.add(reply);
                                }
                            }
                            presenter.curChatItemDataBean.reply_data_count = detailBean.reply_count;
                            presenter.curChatItemDataBean.like = detailBean.like;
                            presenter.curChatItemDataBean.liked = detailBean.liked;
                        } else {
                            // Without a detail bean, the quick-reply result becomes a new local
                            // reply; a null replyContent returns at once, before the pinned list
                            // and the adapters are touched.
                            if (replyContent == null) {
                                return;
                            }
                            // A reply whose text is exactly the chatreply_emptyimg string gets the
                            // [图片] marker appended.
                            if (getString(R.string.chatreply_emptyimg).equals(replyContent)) {
                                replyContent = replyContent + "[图片]";
                            }
                            ClassChatItemDataBean.ReplyData reply = new ClassChatItemDataBean.ReplyData();
                            reply.checkinid = presenter.checkinid;
                            reply.memberid = SharedPrefs.getString("openid", "0");
                            reply.content = replyContent;
                            reply.replyid = replyid;
                            reply.status = "1";
                            // If feedBean or its checkin is null, the NullPointerException is
                            // caught and the nick falls back to classInfo.nick.
                            try {
                                reply.nick = presenter.feedBean.checkin.nick;
                            } catch (NullPointerException e) {
                                reply.nick = presenter.classInfo.nick;
                            }
                            if (quoteReplyData != null) {
                                reply.quotememberid = quoteReplyData.memberid;
                                reply.quotename = quoteReplyData.nick;
                            }
                            if (presenter.curChatItemDataBean.reply_data == null) {
                                presenter.curChatItemDataBean.reply_data = new ArrayList<>();
                            }
                            presenter.curChatItemDataBean.reply_data.add(reply);
                        }

                        // The detail bean is read again to sync the pinned list: a matching
                        // timelineid with top "0" is removed, and an unmatched one with top "1" is
                        // inserted at the front as a new bean holding only timelineid, content and
                        // style.
                        ClassChatDetailBean detailbean = (ClassChatDetailBean) data.getParcelableExtra("ClassChatDetailBean");
                        if (detailbean != null) {
                            // 根据置顶状态更新置顶列表
                            boolean isAdded = false;
                            for (int i = 0; i < presenter.topList.size(); i++) {
                                ClassChatListBean chatListBean = presenter.topList.get(i);
                                if (chatListBean.data != null && chatListBean.data.timelineid != null &&
                                        chatListBean.data.timelineid.equals(detailbean.timelineid)) {
                                    isAdded = true;
                                    if ("0".equals(detailbean.top)) {
                                        presenter.topList.remove(i);
                                    }
                                    // Stops at the first match, so a removal never shifts the
                                    // indexes the loop still has to visit.
                                    break;
                                }
                            }
                            if (!isAdded && "1".equals(detailbean.top)) {
                                ClassChatListBean topBean = new ClassChatListBean();
                                topBean.data = new ClassChatItemDataBean();
                                topBean.data.timelineid = detailbean.timelineid;
                                topBean.data.content = detailbean.content;
                                topBean.data.style = detailbean.style;
                                presenter.topList.add(0, topBean);
                            }
                            updateUploadVisibility();
                        }
                    }
                    // Both adapters are refreshed so the posts and the pinned header show the
                    // patched beans.
                    if (adapter != null) {
                        adapter.setDataChanged(true);
                        adapter.notifyDataSetChanged();
                    }
                    if (uploadAdapter != null) {
                        uploadAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                reloadFromStart();
            }
        }
    }

    /**
     * Copies the nick and memo from presenter.classInfo into what is already loaded for the feed's
     * own checkin: the checkin bean, replies by checkinid, quoted names and likes by memberid, and
     * posts under that checkinid, whose display name prefers memo over nick. When the feed has no
     * checkin, both ids stay null and the loop changes nothing.
     */
    private void refreshHeaderInfo() {
        CheckinClassBean checkinbean = null;
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("r.()V", this);
        } else {
            String mCheckinId;
            String mMemberId;
            if (presenter.feedBean != null && presenter.feedBean.checkin != null) {
                checkinbean = presenter.feedBean.checkin;
                if (checkinbean != null) {
                    mCheckinId = checkinbean.checkinid;
                    mMemberId = checkinbean.memberid;
                } else {
                    mCheckinId = null;
                    mMemberId = null;
                }
            } else {
                mMemberId = null;
                mCheckinId = null;
            }
            String nick = "";
            String memo = "";
            if (presenter.classInfo != null && checkinbean != null) {
                nick = presenter.classInfo.nick;
                memo = presenter.classInfo.memo;
                checkinbean.nick = nick;
                checkinbean.memo = memo;
                classNameText.setText(presenter.classInfo.classname);
            }
            // Every loaded chat item needs non-null data, since listBean.data is read without a
            // check.
            for (int i = 0; i < presenter.chatList.size(); i++) {
                ClassChatListBean listBean = presenter.chatList.get(i);
                ArrayList<ClassChatItemDataBean.ReplyData> replyDatas = listBean.data.reply_data;
                int replyLength = replyDatas != null ? replyDatas.size() : 0;
                for (int j = 0; j < replyLength; j++) {
                    ClassChatItemDataBean.ReplyData replyData = replyDatas.get(j);
                    if (replyData.checkinid != null && replyData.checkinid.equals(mCheckinId)) {
                        replyData.nick = nick;
                    }
                    if (mMemberId != null && mMemberId.equals(replyData.quotememberid)) {
                        // Example: memo "M" and nick "N" give a quotename of "M"; an empty memo
                        // gives "N".
                        replyData.quotename = !TextUtils.isEmpty(memo) ? memo : nick;
                    }
                }
                ArrayList<ClassChatItemDataBean.LikeData> likeDatas = listBean.data.like;
                int likeSize = likeDatas != null ? likeDatas.size() : 0;
                for (int j = 0; j < likeSize; j++) {
                    ClassChatItemDataBean.LikeData likeData = likeDatas.get(j);
                    if (mMemberId != null && mMemberId.equals(likeData.memberid)) {
                        likeData.nick = nick;
                    }
                }
                if (listBean.data.checkinid != null && listBean.data.checkinid.equals(mCheckinId)) {
                    listBean.data.nick = !TextUtils.isEmpty(memo) ? memo : nick;
                    listBean.data.photo = presenter.classInfo.photo;
                }
            }
        }
    }

    /**
     * Runs at the end of most ResponseCallback responses and on load failure; it hides the loading
     * stub and ends both the pull-refresh and the load-more states.
     */
    @Override
    public void stopLoading() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("j.()V", this);
        } else {
            ViewUtils.showLoading(loadingStub, false);
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    private void setLoadingState(boolean scrollToFirstPosition) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", this, new Boolean(scrollToFirstPosition));
        } else {
            updateLoadingState(scrollToFirstPosition);
        }
    }

    /**
     * Requests the page given by presenter.page and lastCreateTime in pageSize items; the flag
     * asks requestFeed to scroll to the first item. The full-screen loading stub replaces the list
     * and top bar only while firstLoad is false.
     */
    private void updateLoadingState(boolean scrollToFirstPosition) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Z)V", this, new Boolean(scrollToFirstPosition));
        } else {
            if (!firstLoad) {
                firstLoad = false;
                ViewUtils.showLoading(loadingStub, true);
                listView.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
            }
            presenter.requestFeed(scrollToFirstPosition, presenter.pageSize, presenter.page, presenter.lastCreateTime);
        }
    }

    // 将返回数据填充到界面列表中
    private void applyFeed(TimelineFeedParseBean parseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V", this, parseBean);
        } else if (parseBean != null) {
            if (parseBean.errcode != 0) {
                HttpErrorHandler.handle(this, parseBean.errcode, parseBean.errmsg);
            } else {
                presenter.feedBean = parseBean;
                // 顶部背景图片资源
                if (parseBean != null && parseBean.checkin != null) {
                    CheckinClassBean checkin = parseBean.checkin;
                    classNameText.setText(checkin.classname);
                    applyHeaderColor(checkin.pbar, checkin.cbar);
                }
                // 清除班级未读数
                presenter.classInfo.unread = "0";
                // Only the first page clears both lists, so later pages append to what is already
                // there.
                if (presenter.page == 1) {
                    presenter.topList.clear();
                    presenter.chatList.clear();
                    // Banners are requested only in the fully logged-in state, through the shared
                    // callback's requestBanners.
                    if (LoginHelper.getLoginState() == LoginHelper.STATE_LOGGED_IN) {
                        ResponseCallback.runLoadBanners(adCallback);
                    }
                    // 置顶内容最多显示 5 条
                    if (parseBean.top != null && presenter.style == 0) {
                        presenter.topList.clear();
                        int topSize = parseBean.top.size();
                        // Example: 8 pinned items keep the first 5, and moretop 1 adds
                        // presenter.moreTopItem as a sixth entry; when style is not 0 the pinned
                        // list stays empty after the clear above.
                        topSize = topSize >= 5 ? 5 : topSize;
                        presenter.topList.addAll(parseBean.top.subList(0, topSize));
                        if (parseBean.moretop == 1) {
                            presenter.topList.add(presenter.moreTopItem);
                        } else {
                            presenter.topList.remove(presenter.moreTopItem);
                        }
                    }
                    uploadAdapter.notifyDataSetChanged();
                    updateUploadVisibility();
                }
                int size = parseBean.main != null ? parseBean.main.size() : 0;
                LogUtil.error("classchatlist", "mainSize" + size, new Object[0]);
                LogUtil.error("classchatlist", "  chattingList" + presenter.chatList.size(), new Object[0]);
                if (size > 0) {
                    presenter.chatList.addAll(parseBean.main);
                    // The last item's createdatetime becomes the cursor for the next requestFeed;
                    // reloadFromStart resets it to "0".
                    presenter.lastCreateTime = parseBean.main.get(size - 1).createdatetime;
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                } else if (presenter.chatList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (listView != null) {
                    // A page with fewer items than pageSize ends load-more: with pageSize 20, 12
                    // items mark the end, 20 items do not, and a null main never does.
                    listView.setLoadFinished(parseBean.main != null && parseBean.main.size() < presenter.pageSize);
                }
                if (parseBean.count_review > 0 && presenter.style != -1 && presenter.style != -2 && parseBean.main != null && parseBean.main.size() == 0) {
                }
                // Fills an empty is_manager on the current classInfo from the value captured in
                // processBiz, so the manager flag carries over to class info replaced later.
                if (TextUtils.isEmpty(presenter.classInfo.is_manager)) {
                    presenter.classInfo.is_manager = presenter.isManager;
                }
                LogUtil.error("classchatlist", "adapter count " + adapter.getGroupCount(), new Object[0]);
            }
        }
    }

    // 从列表中去除被选中的条目
    private void removeSelectedItem() {
        // Removes the first chatList element equal to presenter.selectedItem; with no selection
        // the adapter is only refreshed.
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("s.()V", this);
        } else {
            if (presenter.selectedItem != null) {
                presenter.chatList.remove(presenter.selectedItem);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 从第一条加载
    private void reloadFromStart() {
        // Resets paging to page 1 with cursor "0" and requests without scrolling; the old items
        // stay on screen until applyFeed clears them when page 1 arrives.
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("t.()V", this);
        } else {
            presenter.page = 1;
            presenter.lastCreateTime = "0";
            setLoadingState(false);
        }
    }

    /**
     * v must contain iconFont and iconName children; the icon string is written as given.
     */
    private void setIconItem(View v, String icon, String text) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/view/View;Ljava/lang/String;Ljava/lang/String;)V", this, v, icon, text);
        } else {
            TextFont iconFont = (TextFont) v.findViewById(R.id.iconFont);
            TextView nameText = (TextView) v.findViewById(R.id.iconName);
            iconFont.setText(String.valueOf(icon));
            nameText.setText(text);
        }
    }

    /**
     * @param view  该view包含一个iconFont和一个iconName
     * @param color
     */
    private void setIconColor(View view, int color) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/view/View;I)V", this, view, new Integer(color));
        } else {
            TextFont iconFont = (TextFont) view.findViewById(R.id.iconFont);
            TextView nameText = (TextView) view.findViewById(R.id.iconName);
            iconFont.setTextColor(color);
            nameText.setTextColor(color);
        }
    }

    /**
     * A classname stored in SharedPrefs wins over the intent's and is written back into classInfo;
     * without a stored value the intent's name is kept.
     */
    private void refreshClassName() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("u.()V", this);
        } else if (presenter.classInfo != null) {
            classNameText.setText(SharedPrefs.getString("classname", presenter.classInfo.classname));
            presenter.classInfo.classname = SharedPrefs.getString("classname", presenter.classInfo.classname);
        }
    }

    /**
     * Shows uploadList's parent view only while topList has at least one entry; callers change
     * topList first and then call this.
     */
    private void updateUploadVisibility() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("v.()V", this);
        } else if (presenter.topList.size() > 0) {
            ((View) uploadList.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) uploadList.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the cover from the pbar URL with class_head_bg given as both fallback drawables, then
     * colors the contact and more items: a cbar of "2" picks classchat_btn2, anything else
     * classchat_btn1. A null pbar changes neither the image nor the colors.
     */
    private void applyHeaderColor(String pbar, String cbar) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Ljava/lang/String;Ljava/lang/String;)V", this, pbar, cbar);
        } else {
            boolean blue = TextUtils.equals(cbar, "2");
            if (pbar != null) {
                ImageLoader.load(this, R.drawable.class_head_bg, R.drawable.class_head_bg, pbar, coverImage);
                int btnColor;
                if (blue) {
                    btnColor = getResources().getColor(R.color.classchat_btn2);
                } else {
                    btnColor = getResources().getColor(R.color.classchat_btn1);
                }
                setIconColor(contactItem, btnColor);
                setIconColor(moreItem, btnColor);
            }
        }
    }

    /**
     * Any RefreshClassChatListEvent reloads the feed from the first page.
     */
    public void onEventMainThread(RefreshClassChatListEvent modifyEvent) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEventMainThread.(Lcom/ralvodor/event/t;)V", this, modifyEvent);
        } else {
            LogUtil.info("RefleshClassChatListEvent", "刷新班级动态界面", new Object[0]);
            reloadFromStart();
        }
    }

    @Override
    public void showError(int errcode) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, new Integer(errcode));
        } else {
            // Codes 1, 2 and 3 each show a toast: like failure, graduated class and network error;
            // any other code is ignored.
            switch (errcode) {
                case 1:
                    ToastUtils.show(this, R.string.classchat_like_fail);
                    break;
                case 2:
                    ToastUtils.showText(this, "班级已毕业");
                    break;
                case 3:
                    ToastUtils.showText(getApplicationContext(), R.string.check_net_error);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null bean means there was no parsed response: the list is hidden, the failure view is
     * shown with a retry listener and loading stops. A non-null bean carries a server error and
     * only goes to HttpErrorHandler, leaving the list visible.
     */
    @Override
    public void onLoadFailed(BaseBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/base/BasisBean;)V", this, bean);
        } else if (bean == null) {
            listView.setVisibility(View.GONE);
            ViewUtils.showLoadFail(adapter, loadFailView, new LoadFailRetryListener(this));
            stopLoading();
            ViewUtils.showLoading(loadingStub, false);
        } else {
            HttpErrorHandler.handle(getApplication(), bean.errcode, bean.errmsg);
        }
    }

    @Override
    public void notifyAdapter() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("k.()V", this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-zero delta shows the points toast; a delta of 2 gives "+2 " followed by the
     * beiliao_point_text1 string.
     */
    @Override
    public void onLikeResult(TimelineLikeParseBean likeParseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TimelineLikeParseBean;)V", this, likeParseBean);
        } else if (likeParseBean.delta != 0) {
            ToastUtils.show(this, "+" + likeParseBean.delta + " " + getString(R.string.beiliao_point_text1));
        }
    }

    /**
     * A negative resultCode finishes without setting a result; zero or more is set as the result
     * before finishing.
     */
    public void onEvent(FinishActivityEvent e) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/d;)V", this, e);
        } else if (e != null) {
            if (e.resultCode >= 0) {
                setResult(e.resultCode);
            }
            finish();
        }
    }

    /**
     * One HttpCallback shared by the banner, ad, reply-delete, feed, like and review responses;
     * RequestManager passes back the string resource id a request was posted under as taskId, and
     * onSuccess and onFailure switch on it. It holds the activity directly and reaches its private
     * state through the outer class's static accessors.
     */
    static class ResponseCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;
        private final ClassChatListActivity activity;

        private ResponseCallback(ClassChatListActivity activity) {
            this.activity = activity;
        }

        /**
         * These static wrappers let the activity call the private request methods below.
         */
        public static void runCloseBanner(ResponseCallback adCallback) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(Lcom/ralvodor/activity/ClassChatListActivity$a;)V", adCallback);
            } else {
                adCallback.closeBanner();
            }
        }

        public static void reportAdClickStatic(ResponseCallback adCallback, String adId) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(Lcom/ralvodor/activity/ClassChatListActivity$a;Ljava/lang/String;)V", adCallback, adId);
            } else {
                adCallback.reportAdClick(adId);
            }
        }

        public static void runLoadBanners(ResponseCallback adCallback) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("b.(Lcom/ralvodor/activity/ClassChatListActivity$a;)V", adCallback);
            } else {
                adCallback.requestBanners();
            }
        }

        /**
         * 关闭广告条
         */
        private void closeBanner() {
            // Posted without a callback, so the result of closing is never reported back.
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.()V", this);
            } else {
                RequestParams requestParams = new RequestParams(false);
                RequestManager.getInstance().post(R.string.teacher_activityad_closebanner, requestParams, null);
            }
        }

        /**
         * 获取广告条
         */
        private void requestBanners() {
            // Uses this callback, so the response lands in onSuccess under
            // teacher_activityad_banners and goes on to showBanners.
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("b.()V", this);
            } else {
                RequestParams requestParams = new RequestParams(false);
                RequestManager.getInstance().post(R.string.teacher_activityad_banners, requestParams, this);
            }
        }

        /**
         * An empty ad id is only logged; otherwise the click is posted without a callback.
         */
        private void reportAdClick(String adId) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(Ljava/lang/String;)V", this, adId);
            } else if (TextUtils.isEmpty(adId)) {
                LogUtil.info("ad_id=" + adId);
            } else {
                RequestParams requestParams = new RequestParams(false);
                requestParams.put("ad_id", adId);
                RequestManager.getInstance().post(R.string.teacher_activityad_click, requestParams, null);
            }
        }

        /**
         * Every branch except a null like response ends by calling activity.stopLoading after the
         * switch.
         */
        @Override
        public void onSuccess(int taskId, String response) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(taskId), response);
            } else {
                LogUtil.error("loadFailView", "========>onSuccess" + response, new Object[0]);
                BaseBean baseBean = JsonUtils.fromJson(response, BaseBean.class);
                if (baseBean != null) {
                    int errcode = baseBean.errcode;
                }
                if (baseBean != null) {
                    String errmsg = baseBean.errmsg;
                }
                switch (taskId) {
                    case R.string.teacher_activityad_banners:
                        showBanners(JsonUtils.fromJson(response, TeacherBannersParseBean.class));
                        break;
                    // Removes presenter.curReplyData from the current item's replies, so both must
                    // still point at the reply chosen when deleteReply was sent.
                    case R.string.teacher_reply_delete: {
                        TimelineReplyDeleteParseBean deleteParseBean = JsonUtils.fromJson(response.toString(), TimelineReplyDeleteParseBean.class);
                        if (deleteParseBean != null && deleteParseBean.errcode == 0) {
                            ToastUtils.showTip(activity, activity.getString(R.string.delete_success));
                            // 删除成功，刷新列表
                            ClassChatListActivity.getPresenter(activity).curChatItemDataBean.reply_data
                                    .remove(ClassChatListActivity.getPresenter(activity).curReplyData);
                            ClassChatListActivity.getAdapter(activity).setDataChanged(true);
                            ClassChatListActivity.getAdapter(activity).notifyDataSetChanged();
                        }
                        break;
                    }
                    // The elapsed time since requestStartTime is logged before the parsed feed
                    // goes to showFeed; a failed parse passes null, which applyFeed ignores.
                    case R.string.teacher_timeline_feed:
                        LogUtil.error("httpreqtime", "====>" + (System.currentTimeMillis() - activity.requestStartTime), new Object[0]);
                        ClassChatListActivity.showFeed(activity, JsonUtils.fromJson(response, TimelineFeedParseBean.class));
                        break;
                    // The server list replaces likeItemData.like as a whole and liked becomes "1"
                    // or "0"; a non-zero errcode or a missing adapter shows the like-failure toast
                    // instead. A null parse returns before stopLoading.
                    case R.string.teacher_timelinelike: {
                        TimelineLikeParseBean likeParseBean = JsonUtils.fromJson(response, TimelineLikeParseBean.class);
                        if (likeParseBean == null) {
                            return;
                        }
                        if (likeParseBean.errcode == 0 && ClassChatListActivity.getAdapter(activity) != null) {
                            boolean liked = likeParseBean.like;
                            ClassChatListActivity.getPresenter(activity).likeItemData.like.clear();
                            LogUtil.info("timelinelike", response.toString(), new Object[0]);
                            ClassChatListActivity.getPresenter(activity).likeItemData.like.addAll(likeParseBean.list);
                            if (liked) {
                                ClassChatListActivity.getPresenter(activity).likeItemData.liked = "1";
                            } else {
                                ClassChatListActivity.getPresenter(activity).likeItemData.liked = "0";
                            }
                            ClassChatListActivity.getAdapter(activity).notifyDataSetChanged();
                            if (likeParseBean.delta != 0) {
                                // 星星增加的数目
                                ToastUtils.show(activity, "+" + likeParseBean.delta + " " + activity.getString(R.string.beiliao_point_text1));
                            }
                        } else {
                            // 赞错误处理
                            ToastUtils.show(activity, R.string.classchat_like_fail);
                        }
                        break;
                    }
                    // After a successful review the toast depends on presenter.style and the
                    // selected item's status, parsed as an int with 0 used when parsing fails.
                    // Style -2 always removes the selected item; style -1 removes it only for
                    // status 2; other styles pass no text. Example: style -1 with status "1" keeps
                    // the item and shows chatdetail_tip_yincangcancel. A non-zero errcode goes to
                    // HttpErrorHandler.
                    case R.string.teacher_timelinereview: {
                        BaseBean reviewResponse = JsonUtils.fromJson(response, BaseBean.class);
                        if (reviewResponse != null) {
                            if (reviewResponse.errcode == 0) {
                                int mreviewstatus = 0;
                                try {
                                    mreviewstatus = Integer.parseInt(ClassChatListActivity.getPresenter(activity).selectedItem.data.status);
                                } catch (Exception e) {
                                    // 状态无法解析时按 0 处理
                                }
                                String deleteToast;
                                if (ClassChatListActivity.getPresenter(activity).style == -2) {
                                    ClassChatListActivity.onRemoveSelected(activity);
                                    if (mreviewstatus == 2) {
                                        deleteToast = activity.getString(R.string.chatdetail_tip3);
                                    } else if (mreviewstatus == 1) {
                                        deleteToast = activity.getString(R.string.classchat_yihulve);
                                    } else if (mreviewstatus == 3) {
                                        deleteToast = activity.getString(R.string.chatdetail_tip4);
                                    } else {
                                        deleteToast = null;
                                    }
                                } else if (ClassChatListActivity.getPresenter(activity).style == -1) {
                                    if (mreviewstatus == 2) {
                                        deleteToast = activity.getString(R.string.chatdetail_tip3);
                                        ClassChatListActivity.onRemoveSelected(activity);
                                    } else if (mreviewstatus == 1) {
                                        deleteToast = activity.getString(R.string.chatdetail_tip_yincangcancel);
                                    } else if (mreviewstatus == 3) {
                                        deleteToast = activity.getString(R.string.chatdetail_tip4);
                                    } else {
                                        deleteToast = null;
                                    }
                                } else {
                                    deleteToast = null;
                                }
                                ToastUtils.showTip(activity.getApplicationContext(), deleteToast);
                                break;
                            }
                            HttpErrorHandler.handle(activity.getApplication(), reviewResponse.errcode, reviewResponse.errmsg);
                        }
                        break;
                    }
                    default:
                        break;
                }
                activity.stopLoading();
            }
        }

        /**
         * A failed like request only shows a toast; any other failure hides the loading stub,
         * inflates the failure view if it is still a stub, shows it with a retry listener and
         * stops the list's refresh states.
         */
        @Override
        public void onFailure(int taskId, Throwable error) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, new Integer(taskId), error);
            } else {
                LogUtil.error("loadFailView", "========>onFail" + error.getMessage(), new Object[0]);
                switch (taskId) {
                    case R.string.teacher_timelinelike:
                        ToastUtils.show(activity, R.string.classchat_like_fail);
                        break;
                    default:
                        ViewUtils.showLoading(activity.loadingStub, false);
                        activity.initLoadFailView();
                        ViewUtils.showLoadFail(ClassChatListActivity.getAdapter(activity),
                                ClassChatListActivity.getLoadFailView(activity), new RequestFailRetryListener(this));
                        activity.stopLoading();
                        break;
                }
            }
        }

        /**
         * Shows the banner container only for errcode 0 and a non-empty banner list, otherwise
         * hides it. With a positive width and height in the response, the banner takes the display
         * width and its height scales in proportion with integer division: 750 by 300 on a 1080 px
         * display gives 300*1080/750 = 432 px. Each entry is copied into a CommunityParseBean.Ads
         * with cover as pic and ad_id as id.
         */
        private void showBanners(TeacherBannersParseBean bannersParseBean) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TeacherBannersParseBean;)V", this, bannersParseBean);
            } else if (ClassChatListActivity.getAdBanner(activity) != null) {
                ViewGroup bvAds = (ViewGroup) ClassChatListActivity.getAdBanner(activity).getParent();
                if (bannersParseBean != null && bannersParseBean.errcode == 0 && bannersParseBean.banner != null && !bannersParseBean.banner.isEmpty()) {
                    bvAds.setVisibility(View.VISIBLE);
                    int originWidth = bannersParseBean.width;
                    int originHeight = bannersParseBean.height;
                    if (originWidth > 0 && originHeight > 0) {
                        int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
                        ViewGroup.LayoutParams params = ClassChatListActivity.getAdBanner(activity).getLayoutParams();
                        params.width = displayWidth;
                        params.height = originHeight * displayWidth / originWidth;
                        ClassChatListActivity.getAdBanner(activity).setLayoutParams(params);
                    }
                    List<CommunityParseBean.Ads> ads = new ArrayList<>();
                    for (TeacherBannersParseBean.BannerBean bannerBean : bannersParseBean.banner) {
                        CommunityParseBean.Ads ad = new CommunityParseBean.Ads();
                        ad.url = bannerBean.url;
                        ad.width = bannerBean.width;
                        ad.height = bannerBean.height;
                        ad.pic = bannerBean.cover;
                        ad.id = bannerBean.ad_id;
                        ads.add(ad);
                    }
                    BannerItemClickListener onItemClickListener = new BannerItemClickListener(this);
                    // The 10 dp divider width is converted to pixels before BannerAdapter gets it.
                    int dividerWidth = DensityUtils.dp2px(activity, 10f);
                    ClassChatListActivity.getAdBanner(activity)
                            .setAdapter(new BannerAdapter(activity, ads, dividerWidth, onItemClickListener));
                } else {
                    bvAds.setVisibility(View.GONE);
                }
            }
        }
    }
}
