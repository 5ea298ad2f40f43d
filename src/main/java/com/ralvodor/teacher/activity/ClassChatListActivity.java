/*
 * Runs a class's timeline screen: a cover bar and class shortcuts sit above an expandable list of
 * posts, and a list header holds pinned posts, an ad banner and upload-status rows. processBiz
 * builds a ClassChatModel from the "classInfo" extra, registers for publish-queue broadcasts and
 * loads the first page. Feed pages come back through responseClassTimeLineList or the shared
 * ResponseCallback, which fill presenter.topList and presenter.chattingList and refresh both
 * adapters. Paging state lives in presenter.pageIndex and presenter.lastCreateTime; t() resets it
 * to 1 and "0", and load-more moves it forward. Nearly every method first offers its call to
 * $blinject by a signature string and runs its own body only when that hook is unset or declines
 * the call.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.AddFromClassListAty;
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

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageQuoteBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.drawable.RoundBackground;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.fragment.classchat.TimelineContract;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PushMessageHandler;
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
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.AdsBannerAdapter;
import com.ralvodor.teacher.adapter.TopListAdapter;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ImageSizeUtil;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ViewUtils;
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
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassChatListActivity extends FrameBaseActivity implements TimelineContract.ClassHomeView {
    /**
     * Static hook shared by all instances. When it is set and its isSupport accepts a method's
     * signature string, that method passes its arguments to ralvodor$inject and skips its own
     * body; otherwise the local body runs.
     */
    public static volatile BLRalvoDorInject $blinject;
    /**
     * Stub for the loading indicator, toggled through ViewUtils.showLoading;
     * ResponseCallback.onFailure and listViewReset read it directly.
     */
    public ViewStub loadingStub;
    private XExpandableListView classListView;
    private View uploadHeader;
    // 退出按钮向左箭头
    private TextFont backIcon;
    private TextView backText;
    private View switchView;
    // 封面部分
    private RelativeLayout topBar;
    private TextView classNameText;
    private ImageView coverImage;
    private RoundButton writeButton;
    // 班级部分
    private View listContainer;
    private View listHeader;
    private View moreItem;
    private View contactItem;
    private View liveItem;
    private View checkItem;
    private View loadFailView;

    /**
     * Taken from element 0 of NetworkUtil.getScreenSize; its half sets both the cover height and
     * the list header height.
     */
    private int screenWidth;
    private int halfScreenWidth;
    // 标题栏高度(像素)
    private int titleHeight;
    // 封面高度(像素)
    private int coverHeight;

    private LinearLayout publishAnimLayout;
    private ShadeProcessBar publishProgressBar;
    private TextView publishProgressText;
    private TextView publishErrorText;
    private CustomListView publishListView;
    private View emptyPublishView;
    private TextFontRound publishIcon;
    private boolean showAttendance;

    private boolean loaded = true;

    /**
     * Created lazily on the first status update and attached to both status rows, so later updates
     * only change text and visibility.
     */
    private View.OnClickListener publishClickListener;

    /**
     * Holds the class, the list contents and the paging state that most of this screen reads and
     * writes. It is created at the start of processBiz, so any code that reads it must run after
     * that.
     */
    private ClassChatModel presenter;
    private com.ralvodor.viewopt.ClassChatAdapter chatAdapter;
    private BannerView adBanner;
    private TextView closeAdText;
    /**
     * One callback instance serves every request this screen posts; onSuccess tells the responses
     * apart by the request's string resource id.
     */
    private ResponseCallback reqCallback = new ResponseCallback();

    public LayoutInflater layoutInflater;

    private TopListAdapter publishAdapter;
    /**
     * Mirror of the latest publish queue from PublishBroadcastReceiver; each broadcast clears it
     * and refills it instead of appending.
     */
    private ArrayList<ChatdetailPublish> publishList;
    /**
     * Stamped just before the first page request so that the feed response can log the elapsed
     * milliseconds.
     */
    public long requestStartTime;
    private ListDialog publishDialog;
    private ListDialog moreDialog;
    private ListDialog deleteDialog;
    private ArrayList<String> moreMenuItems;
    private Dialog loadingDialog;
    private Dialog progressDialog;
    /**
     * Becomes true only after setContentView in loadLayout, so it tells whether the layout's views
     * can be looked up.
     */
    public boolean layoutLoaded = false;
    private BroadcastReceiver publishReceiver = new PublishBroadcastReceiver(this);

    /**
     * A result for this request code reloads the first page whatever the result code is, unless
     * that result code equals refreshResultCode.
     */
    private final int publishRequestCode = 1011;
    /**
     * A result with this code removes presenter.currentListBean through s(); onActivityResult
     * checks it before any request code.
     */
    private final int refreshResultCode = 1012;

    /**
     * Keeps the cover bar in step with the list header while the list scrolls.
     */
    private XExpandableListView.OnXScrollListener scrollListener = new ClassChatScrollListener(this);

    /**
     * The static accessors from here through n(ClassChatListActivity) let the nested listener
     * classes reach private state. Each one first offers the call to $blinject by its signature
     * string and otherwise returns the field or calls the private method directly.
     */
    public static ClassChatModel a(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/fragment/a/c;")
                ? (ClassChatModel) $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/fragment/a/c;",
                activity) : activity.presenter;
    }

    /**
     * Lets ResponseCallback hand a parsed feed page to the private b(TimelineFeedParseBean); a
     * null page is ignored there.
     */
    public static void a(ClassChatListActivity activity, TimelineFeedParseBean bean) {
        if ($blinject != null
                && $blinject.isSupport("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V",
                    activity, bean);
        } else {
            activity.b(bean);
        }
    }

    /**
     * Used by load-more. The flag reaches presenter.requestClassList unchanged through a(boolean)
     * and b(boolean).
     */
    public static void a(ClassChatListActivity activity, boolean needLoading) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;Z)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;Z)V", activity,
                    new Boolean(needLoading));
        } else {
            activity.a(needLoading);
        }
    }

    /**
     * The hook answers with a boxed Boolean, which is unboxed here; without the hook the private
     * a(ClassChatListBean) decides.
     */
    public static boolean a(ClassChatListActivity activity, ClassChatListBean bean) {
        return $blinject != null
                && $blinject.isSupport("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;Lcom/ralvodor/bean/ClassChatListBean;)Z")
                ? ((Boolean) $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;Lcom/ralvodor/bean/ClassChatListBean;)Z",
                activity, bean)).booleanValue() : activity.a(bean);
    }

    /**
     * Reloads the first page through t(). Pull-to-refresh, push messages, the end-of-publish
     * broadcast and the load-error retry all come through here.
     */
    public static void b(ClassChatListActivity activity) {
        if ($blinject != null && $blinject.isSupport("b.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)V")) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)V", activity);
        } else {
            activity.t();
        }
    }

    public static ArrayList c(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("c.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Ljava/util/ArrayList;")
                ? (ArrayList) $blinject.ralvodor$inject("c.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Ljava/util/ArrayList;",
                activity) : activity.publishList;
    }

    public static View d(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("d.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/view/View;")
                ? (View) $blinject.ralvodor$inject("d.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/view/View;",
                activity) : activity.listHeader;
    }

    public static XExpandableListView e(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("e.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/sharelibrary/view/XExpandableListView;")
                ? (XExpandableListView) $blinject.ralvodor$inject("e.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/sharelibrary/view/XExpandableListView;",
                activity) : activity.classListView;
    }

    /**
     * Title height in pixels; the scroll listener keeps at least this much of the cover bar on
     * screen.
     */
    public static int f(ClassChatListActivity activity) {
        return $blinject != null && $blinject.isSupport("f.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)I")
                ? ((Number) $blinject.ralvodor$inject("f.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)I",
                activity)).intValue() : activity.titleHeight;
    }

    /**
     * Cover height in pixels, equal to halfScreenWidth once findViewById has run.
     */
    public static int g(ClassChatListActivity activity) {
        return $blinject != null && $blinject.isSupport("g.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)I")
                ? ((Number) $blinject.ralvodor$inject("g.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)I",
                activity)).intValue() : activity.coverHeight;
    }

    public static RelativeLayout h(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("h.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/widget/RelativeLayout;")
                ? (RelativeLayout) $blinject.ralvodor$inject("h.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/widget/RelativeLayout;",
                activity) : activity.topBar;
    }

    public static View i(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("i.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/view/View;")
                ? (View) $blinject.ralvodor$inject("i.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/view/View;",
                activity) : activity.listContainer;
    }

    public static com.ralvodor.viewopt.ClassChatAdapter j(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("j.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/viewopt/c;")
                ? (com.ralvodor.viewopt.ClassChatAdapter) $blinject.ralvodor$inject("j.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/viewopt/c;",
                activity) : activity.chatAdapter;
    }

    /**
     * Drops presenter.currentListBean from the list through s(); the review response uses it.
     */
    public static void k(ClassChatListActivity activity) {
        if ($blinject != null && $blinject.isSupport("k.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)V")) {
            $blinject.ralvodor$inject("k.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)V", activity);
        } else {
            activity.s();
        }
    }

    public static View l(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("l.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/view/View;")
                ? (View) $blinject.ralvodor$inject("l.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Landroid/view/View;",
                activity) : activity.loadFailView;
    }

    public static BannerView m(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("m.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/view/BannerView;")
                ? (BannerView) $blinject.ralvodor$inject("m.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/view/BannerView;",
                activity) : activity.adBanner;
    }

    public static ResponseCallback n(ClassChatListActivity activity) {
        return $blinject != null
                && $blinject.isSupport("n.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;")
                ? (ResponseCallback) $blinject.ralvodor$inject("n.(Lcom/ralvodor/teacher/activity/ClassChatListActivity;)Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;",
                activity) : activity.reqCallback;
    }

    /**
     * Returns the list type read from the "style" extra. Only type 0 gets pinned posts in
     * b(TimelineFeedParseBean), and types -1 and -2 change how a review response updates the list.
     */
    public int a() {
        return $blinject != null && $blinject.isSupport("a.()I")
                ? ((Number) $blinject.ralvodor$inject("a.()I", this)).intValue() : presenter.listType;
    }

    @Override
    public void loadLayout() {
        if ($blinject != null && $blinject.isSupport("loadLayout.()V")) {
            $blinject.ralvodor$inject("loadLayout.()V", this);
        } else {
            // layoutLoaded changes only after the content view is set, so findViewById can rely on
            // the layout being present.
            setContentView(R.layout.class_chat_list_activity);
            layoutLoaded = true;
        }
    }

    @Override
    public void findViewById() {
        if ($blinject != null && $blinject.isSupport("findViewById.()V")) {
            $blinject.ralvodor$inject("findViewById.()V", this);
        } else {
            // listHeader is inflated without a parent and handed to classListView.setHeader
            // further down, so it is not attached to any view yet.
            layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
            listHeader = layoutInflater.inflate(R.layout.classchat_listview_header, null);
            switchView = findViewById(R.id.view_switch);
            backIcon = (TextFont) switchView.findViewById(R.id.text_left);
            backText = (TextView) switchView.findViewById(R.id.text_back);
            backText.setTextColor(Color.parseColor("#ffffff"));
            topBar = (RelativeLayout) findViewById(R.id.classCoverTopBar);
            moreItem = findViewById(R.id.ll_item_more);
            contactItem = findViewById(R.id.ll_item_contact);
            checkItem = findViewById(R.id.ll_item_check);
            liveItem = findViewById(R.id.ll_item_live);
            classNameText = (TextView) findViewById(R.id.textClassName);
            writeButton = (RoundButton) findViewById(R.id.imgWrite);
            classListView = (XExpandableListView) findViewById(R.id.listClassList);
            classListView.setVerticalFadingEdgeEnabled(false);
            classListView.setPullRefreshEnable(true);
            coverImage = (ImageView) findViewById(R.id.classCoverBg);
            coverImage.setOnClickListener(this);
            listContainer = findViewById(R.id.ll_item_list);
            loadingStub = (ViewStub) findViewById(R.id.lv_loading_viewstub);
            // The back arrow's glyph goes in as a single-character string for the TextFont view;
            // a(View,String,String) sets the four class items the same way.
            backIcon.setText("U");
            a(contactItem, "e", getString(R.string.class_contact));
            a(liveItem, "H", getString(R.string.home_oper9));
            a(checkItem, "I", getString(R.string.check));
            a(moreItem, "t", getString(R.string.more));
            new ViewOffsetHelper(checkItem).setOffset(0, (int) getResources().getDimension(R.dimen.back_text_left2));
            // Example: a width of 1080 px gives halfScreenWidth 540. The cover, the list header
            // and the top bar are then each 540 px tall, half the width.
            screenWidth = NetworkUtil.getScreenSize(this)[0];
            halfScreenWidth = screenWidth / 2;
            // This dimension becomes the floor that ClassChatScrollListener keeps visible once the
            // cover has scrolled away.
            titleHeight = (int) getResources().getDimension(R.dimen.toptitle_height);
            coverHeight = halfScreenWidth;
            // The header is given the same height as the cover, so the list content starts right
            // below the cover image.
            classListView.setHeader(listHeader, halfScreenWidth);
            // The bar spans the full width at the cover height.
            topBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, halfScreenWidth));
        }
    }

    // 加载失败时展开失败布局
    public void b() {
        // After inflate() a ViewStub leaves the hierarchy, so the lookup finds nothing on later
        // calls and the view from the first inflation stays in loadFailView. Callers run this
        // before ViewUtils.showLoadFail, because loadFailView is null until then.
        if ($blinject != null && $blinject.isSupport("b.()V")) {
            $blinject.ralvodor$inject("b.()V", this);
        } else {
            ViewStub viewStub = (ViewStub) findViewById(R.id.ly_loading_fail_viewstub);
            if (viewStub != null) {
                loadFailView = viewStub.inflate().findViewById(R.id.ly_loading_fail);
            }
        }
    }

    private void c() {
        if ($blinject != null && $blinject.isSupport("c.()V")) {
            $blinject.ralvodor$inject("c.()V", this);
        } else {
            // Used only for the timing log at the end of the method.
            long headerBegin = System.currentTimeMillis();
            // This header carries the upload status rows, the pinned-post list, the empty
            // placeholder and the ad banner. Its views exist only after this runs, which is why
            // h(), l() and a(List) check them for null.
            uploadHeader = LayoutInflater.from(this).inflate(R.layout.classchat_listview_upload_header, null);
            publishAnimLayout = (LinearLayout) uploadHeader.findViewById(R.id.lin_anim);
            publishProgressBar = (ShadeProcessBar) uploadHeader.findViewById(R.id.animation_view);
            publishProgressText = (TextView) uploadHeader.findViewById(R.id.text_publish_progress);
            publishErrorText = (TextView) uploadHeader.findViewById(R.id.text_publish_error);
            publishListView = (CustomListView) uploadHeader.findViewById(R.id.listMessageList);
            classListView.setVerticalFadingEdgeEnabled(false);
            publishIcon = (TextFontRound) uploadHeader.findViewById(R.id.icon_font);
            publishIcon.setCornerRadiusRatio(0.4f);

            ((View) publishProgressText.getParent()).setVisibility(View.GONE);
            ((View) publishErrorText.getParent()).setVisibility(View.GONE);
            // The empty placeholder stays hidden until a feed response leaves
            // presenter.chattingList empty.
            emptyPublishView = uploadHeader.findViewById(R.id.ll_notcontent);
            emptyPublishView.setVisibility(View.GONE);

            // The four class items get their clicks here, not in setListener, and every one of
            // them is handled in onClick.
            contactItem.setOnClickListener(this);
            liveItem.setOnClickListener(this);
            checkItem.setOnClickListener(this);
            moreItem.setOnClickListener(this);
            // The adapter wraps presenter.topList itself. Any code that changes that list calls
            // publishAdapter.notifyDataSetChanged() afterwards.
            publishAdapter = new TopListAdapter(this, presenter.topList);
            publishListView.setAdapter(publishAdapter);
            // A tap on a pinned row goes to TopItemClickListener, which indexes presenter.topList
            // by the row position.
            publishListView.setOnItemClickListener(new TopItemClickListener(this));
            adBanner = (BannerView) uploadHeader.findViewById(R.id.bv_class_ads);
            // The close control hides the banner's parent container and reports the close in
            // onClick.
            closeAdText = (TextView) uploadHeader.findViewById(R.id.tv_close_ad);
            closeAdText.setOnClickListener(this);
            RoundBackground icon = new RoundBackground(0x33000000, 0x33000000);
            icon.setScale(0.5f);
            closeAdText.setBackgroundDrawable(icon);
            closeAdText.setText(TextFont.TextFontFactory.getIconText(closeAdText.getContext(), '{'));
            // processBiz calls c() before classListView.setAdapter, so this header is in place
            // when the adapter is bound.
            classListView.addHeaderView(uploadHeader);
            LogUtil.error("ClassChatActStart", "initheader====>" + (System.currentTimeMillis() - headerBegin), new Object[0]);
        }
    }

    /**
     * Shows and animates the upload progress bar while this class has an upload running; it does
     * nothing before c() has built the header.
     */
    private void h() {
        if ($blinject != null && $blinject.isSupport("h.()V")) {
            $blinject.ralvodor$inject("h.()V", this);
        } else if (publishProgressBar != null) {
            publishProgressBar.setVisibility(View.VISIBLE);
            publishProgressBar.startAnim();
        }
    }

    /**
     * Counterpart of h(): it stops the animation and hides the bar, and it also does nothing
     * before the header exists.
     */
    private void l() {
        if ($blinject != null && $blinject.isSupport("l.()V")) {
            $blinject.ralvodor$inject("l.()V", this);
        } else if (publishProgressBar != null) {
            publishProgressBar.stopAnim();
            publishProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        if ($blinject != null && $blinject.isSupport("setListener.()V")) {
            $blinject.ralvodor$inject("setListener.()V", this);
        } else {
            // Made visible here. processBiz hides it again when there is no class or when the role
            // type is not above 0.
            switchView.setVisibility(View.VISIBLE);
            switchView.setOnClickListener(this);
            writeButton.setOnClickListener(this);
            switchView.setOnClickListener(this);
            // Pull-down and load-more both end in presenter.requestClassList; see
            // ClassChatListRefreshListener for how the page index changes.
            classListView.setXListViewListener(new ClassChatListRefreshListener(this));
            classListView.setOnScrollListener(scrollListener);
            // The push handler holds a single chat listener. onDestroy sets it back to null, so
            // this registration and that reset must stay paired.
            PushMessageHandler.getInstance().setChatListener(new ClassChatPushListener(this));
        }
    }

    // 更新上传状态
    public void a(List<ChatdetailPublish> chatdetailPublishs) {
        // Rebuilds both upload rows from the full queue on every call. Nothing is kept between
        // calls except the click listener.
        if ($blinject != null && $blinject.isSupport("a.(Ljava/util/List;)V")) {
            $blinject.ralvodor$inject("a.(Ljava/util/List;)V", this, chatdetailPublishs);
        } else if (publishProgressText != null && publishErrorText != null) {
            if (publishClickListener == null) {
                publishClickListener = new PublishStatusClickListener(this);
                ((ViewGroup) publishProgressText.getParent()).setOnClickListener(publishClickListener);
                ((ViewGroup) publishErrorText.getParent()).setOnClickListener(publishClickListener);
            }
            // A null list counts as size 0. No item then matches this class, so both rows are
            // hidden and the progress bar stops.
            int size = 0;
            if (chatdetailPublishs != null) {
                size = chatdetailPublishs.size();
            }
            // progress starts at 1 and only grows, so the text shows the highest progress among
            // this class's items and never less than 1. With items at 40 and 10, the text shows
            // 40.
            int progress = 1;
            int sending = 0;
            int fail = 0;
            int pause = 0;
            int count = 0;
            boolean isTarget = false;
            boolean compress = false;
            ChatdetailPublish publish;
            // count covers every item of this class whatever its status; sending, pause and fail
            // count only statu 1, 3 and -1.
            for (int i = 0; i < size; i++) {
                publish = chatdetailPublishs.get(i);
                // Only items of this class are counted, and the rows appear only if there is one.
                // A publish to several classes holds their checkinids joined by commas, so this
                // class's checkinid is matched as a whole item. A null or empty list hides both rows.
                if (publish == null || publish.checkinid == null || presenter.checkinId == null
                        || !("," + publish.checkinid + ",").contains("," + presenter.checkinId + ",")) {
                    continue;
                }
                isTarget = true;
                count++;
                if (publish.statu == -1) {
                    fail++;
                } else if (publish.statu == 1) {
                    sending++;
                    // compress is overwritten by each sending item, so it reflects the last
                    // sending item in list order. It is true when that item's videoStatus is 0, it
                    // has a video to send and its progress is still at most 1.
                    compress = publish.videoStatus == 0 && publish.isHasSendVideo && publish.progress <= 1;
                } else if (publish.statu == 3) {
                    pause++;
                }
                if (progress < publish.progress) {
                    progress = publish.progress;
                }
            }
            // Example: one sending item and one paused item with no failures give the progress row
            // with the pause text and a count of 2. Add one failed item and the error row shows
            // instead, with a fail count of 1.
            if (!isTarget) {
                ((ViewGroup) publishProgressText.getParent()).setVisibility(View.GONE);
                ((ViewGroup) publishErrorText.getParent()).setVisibility(View.GONE);
                l();
            } else if ((sending > 0 || pause > 0) && fail == 0) {
                ((ViewGroup) publishProgressText.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) publishErrorText.getParent()).setVisibility(View.GONE);
                // A paused item takes precedence over the compress text; the plain sending text is
                // used only when neither applies.
                if (pause > 0) {
                    publishProgressText.setText(getString(R.string.classchat_sendpause, count, progress));
                } else if (compress) {
                    publishProgressText.setText(R.string.classchat_video_compress);
                } else {
                    publishProgressText.setText(getString(R.string.classchat_sending, count, progress));
                }

                // The bar animates only while the progress row is shown; the other two branches
                // stop it through l().
                h();
            } else {
                ((ViewGroup) publishProgressText.getParent()).setVisibility(View.GONE);
                ((ViewGroup) publishErrorText.getParent()).setVisibility(View.VISIBLE);
                publishErrorText.setText(getString(R.string.classchat_sendfail, fail));
                l();
            }
            LogUtil.info(String.format("isTarget=%s,sending=%s,pause=%s,fail=%s,progress=%s", isTarget, sending,
                    pause, fail, progress));
        }
    }

    @Override
    public void processBiz() {
        if ($blinject != null && $blinject.isSupport("processBiz.()V")) {
            $blinject.ralvodor$inject("processBiz.()V", this);
        } else {
            // The presenter is created first because every step below reads or writes its fields.
            presenter = new ClassChatModel(this);
            IntentFilter intentFilter = new IntentFilter();
            // All four actions are registered with LocalBroadcastManager. PublishBroadcastReceiver
            // reloads on ENDUPDATE and otherwise acts only on intents that carry a
            // "chatdetailPublishs" list.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.ralvodor.publishdetail.viewUpdate");
            intentFilter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
            intentFilter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
            LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, intentFilter);

            // Starts empty; it is filled only by publish-queue broadcasts.
            publishList = new ArrayList<ChatdetailPublish>();
            // The "classInfo" extra may be absent. Each use below checks for null, and without it
            // the list is never loaded.
            presenter.classCheckin = getIntent().getParcelableExtra("classInfo");
            if (presenter.classCheckin != null) {
                classNameText.setText(presenter.classCheckin.classname);
            }
            LogUtil.error("fragments", "checkinid===>"
                    + (presenter.classCheckin != null ? presenter.classCheckin.checkinid : null), new Object[0]);

            // The "showAttendence" extra only matters for managers and role "3", who are the only
            // ones that can see the check item.
            showAttendance = getIntent().getBooleanExtra("showAttendence", false);
            if (presenter.classCheckin != null) {
                // checkinId and isManager are copied out so that later code, such as the upload
                // matching and m(), can read them from the presenter.
                presenter.checkinId = presenter.classCheckin.checkinid;
                presenter.isManager = presenter.classCheckin.is_manager;
            }
            // The live item appears only when the class's camera field is 1.
            if (presenter.classCheckin != null && presenter.classCheckin.camera == 1) {
                liveItem.setVisibility(View.VISIBLE);
            } else {
                liveItem.setVisibility(View.GONE);
            }
            // Managers (is_manager "1") and role "3" see the contact and more items, and they see
            // the check item only when showAttendence is true. Everyone else sees none of the
            // three.
            if ((presenter.classCheckin != null && "1".equals(presenter.classCheckin.is_manager))
                    || (presenter.classCheckin != null && "3".equals(presenter.classCheckin.roleid))) {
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
            // The "style" extra becomes the list type; n() hands it back to the caller unchanged.
            presenter.listType = getIntent().getIntExtra("style", 0);
            // The header, the adapter and the first request happen only for a role type above 0
            // with a class. Otherwise the list and the switch view are hidden, the loading stub is
            // turned off, and chatAdapter and publishAdapter stay null.
            if (LoginHelper.getRoleType() > 0 && presenter.classCheckin != null) {
                // 本地缓存恢复
                b(presenter.classCheckin.pbar, presenter.classCheckin.cbar);
                // c() must come before the adapter is bound; it also builds publishAdapter, which
                // b(TimelineFeedParseBean) notifies on page 1.
                c();
                chatAdapter = new com.ralvodor.viewopt.ClassChatAdapter(this, presenter);
                classListView.setAdapter(chatAdapter);
                chatAdapter.onListBound(classListView);
                // Read by ResponseCallback when the feed arrives, for the request-time log.
                requestStartTime = System.currentTimeMillis();
                // First-page request with needLoading true; the later reloads through t() pass
                // false.
                a(true);
                // Runs after the request is sent. It replaces the shown class name with the one
                // stored under "classname", falling back to the intent's name.
                u();
            } else {
                classListView.setVisibility(View.GONE);
                switchView.setVisibility(View.GONE);
                ViewUtils.showLoading(loadingStub, false);
            }

            // m() runs on both branches, so the write button is set even when the list is not
            // loaded.
            m();
        }
    }

    private void m() {
        if ($blinject != null && $blinject.isSupport("m.()V")) {
            $blinject.ralvodor$inject("m.()V", this);
        } else if (LoginHelper.getRoleType() != LoginHelper.ROLE_GUEST && presenter.classCheckin != null
                && !presenter.classCheckin.isGraduated()) {
            // Example: a non-manager with role id 2 loses the button, while role id 3, or
            // is_manager "1" at any role, keeps it. A guest, a graduated class or a missing class
            // hides it in the outer else.
            if (presenter.classCheckin.getRoleId() < 3 && !"1".equals(presenter.isManager)) {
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
        if ($blinject != null && $blinject.isSupport("refresh.([Ljava/lang/Object;)V")) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onBackPressed() {
        if ($blinject != null && $blinject.isSupport("onBackPressed.()V")) {
            $blinject.ralvodor$inject("onBackPressed.()V", this);
        } else {
            // Back and the switch view share n(), so both report the same result to the caller.
            n();
        }
    }

    private void n() {
        if ($blinject != null && $blinject.isSupport("n.()V")) {
            $blinject.ralvodor$inject("n.()V", this);
        } else {
            Intent intent = new Intent();
            if (presenter.classCheckin != null) {
                intent.putExtra("checkin", presenter.classCheckin);
            }
            intent.putExtra("style", presenter.listType);
            intent.putExtra("keywordNum", 0);
            // Result 1003 carries the class, which onActivityResult's 1003 branch may have
            // replaced, together with the list type and keywordNum 0.
            setResult(1003, intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if ($blinject != null && $blinject.isSupport("onDestroy.()V")) {
            $blinject.ralvodor$inject("onDestroy.()V", this);
        } else {
            // Undoes the registration made in processBiz.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(publishReceiver);
            PushMessageHandler.getInstance().setChatListener((PushMessageHandler.PushCallback) null);
            // After release the banner field is null, so a banner response that arrives later is
            // skipped by the null check in ResponseCallback.a(TeacherBannersParseBean).
            if (adBanner != null) {
                adBanner.release();
                adBanner = null;
            }
            // The base class teardown runs only after this screen's own cleanup.
            super.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if ($blinject != null && $blinject.isSupport("onClick.(Landroid/view/View;)V")) {
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
        } else {
            // Only the contact branch uses this intent; the more branch builds its own.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.imgWrite:
                    initPermission();
                    // From API 23 both storage permissions must already be granted. Otherwise a
                    // toast shows and the break leaves before the publish menu can open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isHavePermission = PermissionManager.getInstance()
                                .hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                        boolean readlPermission = PermissionManager.getInstance()
                                .hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
                        if (!isHavePermission || !readlPermission) {
                            ToastUtils.show(this, R.string.need_read_write_sdk_premissions);
                            break;
                        }
                    }
                    // The publish menu needs a class with a non-empty checkinid.
                    if (presenter.classCheckin != null && !TextUtils.isEmpty(presenter.classCheckin.checkinid)) {
                        o();
                    }
                    break;
                case R.id.tv_close_ad:
                    ((ViewGroup) closeAdText.getParent()).setVisibility(View.GONE);
                    ResponseCallback.a(reqCallback);
                    break;
                case R.id.ll_item_contact:
                    intent.setClass(this, AddFromClassListAty.class);
                    intent.putExtra("classCheckin", presenter.classCheckin);
                    intent.putExtra("checkinid", presenter.checkinId);
                    IntentUtils.start(this, intent);
                    // The analytics event carries the kindergarten id when a class exists; a
                    // JSONException is only printed.
                    try {
                        JSONObject object = new JSONObject();
                        if (presenter.classCheckin != null) {
                            object.put("kid", presenter.classCheckin.kindergartenid);
                        }
                        UmengUtils.onEvent(this, getString(R.string.event_class_member), object);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case R.id.ll_item_check:
                    // 进入考勤表，拼接各种参数
                    String clientid = SharedPrefs.getString("clientid", "1");
                    String openid = SharedPrefs.getString("openid", "");
                    String accesstoken = SharedPrefs.getString("accesstoken", "");
                    AppUtils2.getString(this, "HTML_HOST");
                    String url = AppUtils2.getString(this, "CARD_HOST") + "/app/chart/getAttendance.htm";
                    // A manager is sent with roleid "4"; anyone else is sent with the class's own
                    // roleid. The check item is only made visible when presenter.classCheckin is
                    // non-null.
                    String roleid = "1".equals(presenter.classCheckin.is_manager) ? "4" : presenter.classCheckin.roleid;
                    url = url
                            + "?clientid="
                            + clientid
                            + "&openid="
                            + openid
                            + "&accesstoken="
                            + accesstoken
                            + "&kid="
                            + presenter.classCheckin.kindergartenid
                            + "&classid="
                            + presenter.classCheckin.classid
                            + "&roleid="
                            + roleid;
                    // The same values except roleid go into urlMap alongside the query string, and
                    // ImageSizeUtil.openUrl receives both.
                    HashMap<String, String> urlMap = new HashMap<String, String>();
                    urlMap.put("clientid", clientid);
                    urlMap.put("openid", openid);
                    urlMap.put("accesstoken", accesstoken);
                    urlMap.put("kid", "" + presenter.classCheckin.kindergartenid);
                    urlMap.put("classid", presenter.classCheckin.classid);
                    ImageSizeUtil.openUrl(this, url, false, false, urlMap);
                    UmengUtils.onEvent(this, getString(R.string.event_class_attence));
                    break;
                case R.id.ll_item_more:
                // Both ids open the same settings screen with the same extras.
                case R.id.classchatlist_classsetting_tv:
                    Intent moreIntent = new Intent(this, MoreActivity.class);
                    moreIntent.putExtra("classInfo", presenter.classCheckin);
                    // showDaka is true only when the last feed response had card "1"; it is false
                    // before any feed has loaded.
                    moreIntent.putExtra("showDaka", presenter.feedParseBean != null && "1".equals(presenter.feedParseBean.card));
                    // This uses request code 1002, which onActivityResult does not test. Its
                    // outcome depends on the result code alone; a 1003 result refreshes the class
                    // info.
                    startActivityForResult(moreIntent, 1002);
                    break;
                case R.id.view_switch:
                    n();
                    break;
                default:
                    break;
            }
        }
    }

    private void o() {
        if ($blinject != null && $blinject.isSupport("o.()V")) {
            $blinject.ralvodor$inject("o.()V", this);
        } else {
            // The menu is built once and reused. addDialog hands it to the base activity.
            if (publishDialog == null) {
                publishDialog = new ListDialog(this);
                // The four entries are positions 0 to 3, which PublishMenuClickListener maps
                // through its int array.
                ArrayList<String> list = new ArrayList<String>();
                list.add(getString(R.string.publish_image));
                list.add(getString(R.string.publish_video));
                list.add(getString(R.string.publish_beauty_mode));
                list.add(getString(R.string.publish_text));
                publishDialog.setItems(list);
                publishDialog.setOnItemClickListener(new PublishMenuClickListener(this, this));
                addDialog(publishDialog);
            }
            // publish_group_kid is set to an empty string and the media selection is cleared each
            // time the menu opens, not only on first build.
            SharedPrefs.putString("publish_group_kid", "");
            UmengUtils.onEvent(this, "CLK_PUBLISH_BTN");
            publishDialog.show();
            MediaCache.clearSelection();
        }
    }

    // 长按列表操作
    @Override
    public void showDeleteReplyMenuWeb() {
        if ($blinject != null && $blinject.isSupport("f.()V")) {
            $blinject.ralvodor$inject("f.()V", this);
        } else {
            // The delete label doubles as the key for adding or removing the delete entry below.
            String deletemenuname = getString(R.string.pop_shanchu);
            if (moreDialog == null) {
                moreDialog = new ListDialog(this);
                // Built with reply, open link and delete at positions 0, 1 and 2, which
                // ReplyMenuClickListener reads by position.
                moreMenuItems = new ArrayList<String>(3);
                moreMenuItems.add(getString(R.string.reply));
                moreMenuItems.add(getString(R.string.webview_openurl));
                moreMenuItems.add(deletemenuname);
                moreDialog.setItems(moreMenuItems);
                moreDialog.setOnItemClickListener(new ReplyMenuClickListener(this));
                addDialog(moreDialog);
            }
            // presenter.currentReply must be set before this menu is shown. The delete entry is
            // present only when the reply's memberid equals the stored openid.
            String userId = SharedPrefs.getString("openid", "");
            if (userId.equals(presenter.currentReply.memberid)) {
                if (!moreMenuItems.contains(deletemenuname)) {
                    moreMenuItems.add(deletemenuname);
                }
            } else if (moreMenuItems.contains(deletemenuname)) {
                moreMenuItems.remove(deletemenuname);
            }

            moreDialog.show();
        }
    }

    @Override
    public void showManagerMenu() {
        if ($blinject != null && $blinject.isSupport("j.()V")) {
            $blinject.ralvodor$inject("j.()V", this);
        }
    }

    @Override
    public void responseDeleteReply() {
        if ($blinject != null && $blinject.isSupport("k.()V")) {
            $blinject.ralvodor$inject("k.()V", this);
        } else {
            ToastUtils.showShort(this, getString(R.string.delete_success));
        }
    }

    @Override
    public void responseClassTimelineStyle(TimelineListV2ParseBean bean) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/TimelineListV2ParseBean;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TimelineListV2ParseBean;)V", this, bean);
        }
    }

    @Override
    public void responseKindergartenAllData(TimelineListV2ParseBean bean) {
        if ($blinject != null && $blinject.isSupport("b.(Lcom/ralvodor/parseBean/TimelineListV2ParseBean;)V")) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/TimelineListV2ParseBean;)V", this, bean);
        }
    }

    @Override
    public void responseTimelineReView() {
        if ($blinject != null && $blinject.isSupport("e.()V")) {
            $blinject.ralvodor$inject("e.()V", this);
        }
    }

    @Override
    public void responseSyncTimelineWeb(BaseBean bean) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/base/BaseBean;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/base/BaseBean;)V", this, bean);
        }
    }

    @Override
    public void responseSyncWebCancelSuccess(BaseBean bean) {
        if ($blinject != null && $blinject.isSupport("b.(Lcom/ralvodor/parseBean/base/BaseBean;)V")) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/base/BaseBean;)V", this, bean);
        }
    }

    @Override
    public void responseClassTimeLineList(TimelineFeedParseBean result) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V", this, result);
        } else {
            b(result);
        }
    }

    @Override
    public void setEmptyView() {
        if ($blinject != null && $blinject.isSupport("p.()V")) {
            $blinject.ralvodor$inject("p.()V", this);
        }
    }

    @Override
    public void removeEmptyView() {
        if ($blinject != null && $blinject.isSupport("q.()V")) {
            $blinject.ralvodor$inject("q.()V", this);
        }
    }

    @Override
    public void setBannerData(TeacherBannersParseBean result) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/TeacherBannersParseBean;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TeacherBannersParseBean;)V", this, result);
        }
    }

    @Override
    public void showDeleteReplyMenu() {
        if ($blinject != null && $blinject.isSupport("g.()V")) {
            $blinject.ralvodor$inject("g.()V", this);
        } else {
            // The one-entry delete menu is built once and reused; any tap deletes
            // presenter.currentReply.
            if (deleteDialog == null) {
                deleteDialog = new ListDialog(this);
                ArrayList<String> list = new ArrayList<String>();
                list.add(getString(R.string.delete));
                deleteDialog.setItems(list);
                deleteDialog.setOnItemClickListener(new DeleteMenuClickListener(this));
                addDialog(deleteDialog);
            }
            deleteDialog.show();
        }
    }

    // 删除回复
    private void a(String checkinid, String replyid) {
        if ($blinject != null && $blinject.isSupport("a.(Ljava/lang/String;Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;)V", this, checkinid, replyid);
        } else {
            // The response is handled in the teacher_reply_delete branch of the callback, which
            // removes presenter.currentReply from the current item.
            RequestParams params = new RequestParams();
            // Shows a loading indicator tied to this activity while the request runs.
            params.setShowLoading(this, true);
            params.put("checkinid", checkinid);
            params.put("replyid", replyid);
            // The response is handled by ResponseCallback under teacher_reply_delete.
            RequestManager.getInstance().post(R.string.teacher_reply_delete, params, reqCallback);
        }
    }

    private boolean a(ClassChatListBean bean) {
        // Returns true only for an ad feed item with data: its link opens and the click is
        // reported with its ad id. Any other item returns false, so the caller handles it as a
        // normal post.
        boolean handled = true;
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/bean/ClassChatListBean;)Z")) {
            handled = (Boolean) $blinject.ralvodor$inject("a.(Lcom/ralvodor/bean/ClassChatListBean;)Z", this, bean);
        } else if (bean != null && bean.isFeedItem() && bean.data != null) {
            AppLinkHelper.open(this, bean.data.getAdUrl());
            ResponseCallback.a(reqCallback, bean.data.getAdId());
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void clickToReplyItem(Intent intent) {
        if ($blinject != null && $blinject.isSupport("a.(Landroid/content/Intent;)V")) {
            $blinject.ralvodor$inject("a.(Landroid/content/Intent;)V", this, intent);
        } else {
            // Quick replies and the post detail both use request code 888. onActivityResult tells
            // them apart by the extras returned with result 999.
            intent.setClass(this, QuickReplyActivity.class);
            startActivityForResult(intent, 888);
        }
    }

    @Override
    public void jumpToClassChatDetail(Intent intent) {
        if ($blinject != null && $blinject.isSupport("b.(Landroid/content/Intent;)V")) {
            $blinject.ralvodor$inject("b.(Landroid/content/Intent;)V", this, intent);
        } else {
            intent.setClass(this, ClassChatDetailActivity.class);
            startActivityForResult(intent, 888);
        }
    }

    @Override
    public void jumpToUserData(Intent intent) {
        if ($blinject != null && $blinject.isSupport("c.(Landroid/content/Intent;)V")) {
            $blinject.ralvodor$inject("c.(Landroid/content/Intent;)V", this, intent);
        } else {
            // IntentHelper.prepareIntent fills in the intent before it is started.
            IntentHelper.prepareIntent(this, intent);
            IntentUtils.start(this, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ($blinject != null && $blinject.isSupport("onActivityResult.(IILandroid/content/Intent;)V")) {
            $blinject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode),
                    new Integer(resultCode), data);
        } else {
            // The base class sees every result before the codes are tested here.
            super.onActivityResult(requestCode, resultCode, data);
            LogUtil.info(currentPageName + ",onActivityResult()", "requestCode=" + requestCode + " , resultCode="
                    + resultCode, new Object[0]);
            // Example: requestCode 1011 with resultCode 1003 skips the middle block and reloads
            // through the final else. requestCode 1002 with resultCode 1003 reaches the 1003
            // branch, and resultCode 1012 only removes the current item.
            if (resultCode == refreshResultCode) {
                s();
            } else if (requestCode != publishRequestCode && resultCode != 5001) {
                // Request 1013 reloads the first page for any result code except 1012 and 5001.
                if (requestCode == 1013) {
                    t();
                } else if (resultCode == 1003) {
                    // The class returned under "checkin" replaces the current one, and r() then
                    // copies its nick, memo and photo into the cached posts.
                    presenter.classCheckin = data.getParcelableExtra("checkin");
                    r();
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (resultCode == 999 && presenter.replyItem != null) {
                    // Coming back from a post counts as a view: viewcount is parsed with a second
                    // argument of 0 and raised by one, so "7" becomes "8".
                    presenter.replyItem.viewcount = String.valueOf(com.ralvodor.util.ColorUtils.toInt(presenter.replyItem.viewcount, 0) + 1);
                    if (data != null) {
                        // A detail result carries ClassChatDetailBean and the post's replies are
                        // rebuilt from it. A quick-reply result carries only the new reply's text,
                        // id and optional quoted reply.
                        ClassChatDetailBean chatDetailBean = data.getParcelableExtra("ClassChatDetailBean");
                        ClassChatItemDataBean.ReplyData replyData = data.getParcelableExtra("ReplyData");
                        String replyContent = data.getStringExtra("replyContent");
                        String replyid = data.getStringExtra("replyid");
                        LogUtil.error("replyAct", replyContent + "==" + replyid, new Object[0]);
                        // 详细页面回复情况需要回到这个列表进行同步
                        if (chatDetailBean != null) {
                            LogUtil.debug(getClass().getSimpleName(), "resultCode=" + resultCode
                                    + ", classHomePresent.curChatItemDataBean=" + presenter.replyItem
                                    + ",detailBean=" + chatDetailBean, new Object[0]);
                            // 这里更新status
                            presenter.replyItem.status = chatDetailBean.status;
                            // 刷新回复数据
                            if (presenter.replyItem.reply_data != null) {
                                // Replies are replaced only when the cached post already has a
                                // reply list; when that list is null, only the status and counters
                                // are synced.
                                presenter.replyItem.reply_data.clear();
                                for (ClassDetailMessageReplyBean replyBean : chatDetailBean.reply) {
                                    ClassChatItemDataBean.ReplyData item = new ClassChatItemDataBean.ReplyData();
                                    item.checkinid = replyBean.checkinid;
                                    item.content = replyBean.content;
                                    item.memberid = replyBean.memberid;
                                    item.mobile = replyBean.mobile;
                                    item.nick = replyBean.nick;
                                    item.replyid = replyBean.replyid;
                                    item.status = replyBean.status;
                                    // A reply with a non-empty vpic has "[图片]" appended to its
                                    // content, because the list shows replies as text.
                                    if (!TextUtils.isEmpty(replyBean.vpic)) {
                                        item.content = replyBean.content + "[图片]";
                                    }
                                    // A quoted reply contributes its quoteid and the quoted nick.
                                    if (replyBean.quote != null) {
                                        ClassDetailMessageQuoteBean referReplay = replyBean.quote;
                                        item.quoteid = referReplay.quoteid;
                                        item.quotename = referReplay.nick;
                                    }
                                    presenter.replyItem.reply_data.add(item);
                                }
                            }
                            // 回复总数
                            presenter.replyItem.reply_data_count = chatDetailBean.reply_count;
                            // 点赞总数
                            presenter.replyItem.like = chatDetailBean.like;
                            // 是否点赞
                            presenter.replyItem.liked = chatDetailBean.liked;
                        } else {
                            // A quick reply without content returns here, before the adapters are
                            // notified and before the pinned-list sync below.
                            if (replyContent == null) {
                                return;
                            }
                            // When the text equals the chatreply_emptyimg string, "[图片]" is
                            // appended, just as for detail replies with an image.
                            String content = getString(R.string.chatreply_emptyimg).equals(replyContent)
                                    ? replyContent + "[图片]" : replyContent;
                            ClassChatItemDataBean.ReplyData item = new ClassChatItemDataBean.ReplyData();
                            item.checkinid = presenter.checkinId;
                            // The new reply is attributed to the stored openid, falling back to
                            // "0", and gets status "1".
                            item.memberid = SharedPrefs.getString("openid", "0");
                            item.content = content;
                            item.replyid = replyid;
                            item.status = "1";
                            // The author nick comes from the last feed's checkin. If feedParseBean
                            // or its checkin is null, the NullPointerException falls back to the
                            // class's nick.
                            try {
                                item.nick = presenter.feedParseBean.checkin.nick;
                            } catch (NullPointerException e) {
                                item.nick = presenter.classCheckin.nick;
                            }
                            // A reply to someone else carries the quoted member's id and nick.
                            if (replyData != null) {
                                // 回复他人的消息时，需要传递引用的data
                                item.quotememberid = replyData.memberid;
                                item.quotename = replyData.nick;
                            }
                            // A post without replies gets a new list so that the reply can be
                            // added.
                            if (presenter.replyItem.reply_data == null) {
                                presenter.replyItem.reply_data = new ArrayList<ClassChatItemDataBean.ReplyData>();
                            }
                            presenter.replyItem.reply_data.add(item);
                        }
                        // The same extra is read again to sync pinning; a quick-reply result has
                        // no such extra and skips this.
                        ClassChatDetailBean detailBean = data.getParcelableExtra("ClassChatDetailBean");
                        if (detailBean != null) {
                            // 查找所在置顶的位置
                            int index = -1;
                            // Linear search of presenter.topList by timelineid; entries without
                            // data, such as the more placeholder, are skipped.
                            for (int i = 0; i < presenter.topList.size(); i++) {
                                ClassChatListBean topData = presenter.topList.get(i);
                                if (topData.data != null && topData.data.timelineid != null
                                        && topData.data.timelineid.equals(detailBean.timelineid)) {
                                    index = i;
                                    break;
                                }
                            }
                            // Example: a pinned post returned with top "0" is removed, and an
                            // unpinned post returned with top "1" is inserted at index 0 with only
                            // timelineid, content and style copied. A post already pinned with top
                            // "1", or absent with top "0", leaves the list as it is.
                            if (index >= 0) {
                                if ("0".equals(detailBean.top)) {
                                    // 取消置顶
                                    presenter.topList.remove(index);
                                }
                            } else if ("1".equals(detailBean.top)) {
                                // 添加置顶消息
                                ClassChatListBean item = new ClassChatListBean();
                                item.data = new ClassChatItemDataBean();
                                item.data.timelineid = detailBean.timelineid;
                                item.data.content = detailBean.content;
                                item.data.style = detailBean.style;
                                presenter.topList.add(0, item);
                            }
                            // The pinned section is shown or hidden according to the new list
                            // size.
                            v();
                        }
                    }
                    // Both adapters are notified, since the reply and the pin changes can touch
                    // either list.
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }

                    if (publishAdapter != null) {
                        publishAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Reached for request 1011 or result 5001, with any result code other than 1012.
                t();
            }
        }
    }

    // 刷新本班的checkin信息：动态的昵称，评论的昵称，评论引用的昵称
    private void r() {
        CheckinClassBean checkinBean = null;
        if ($blinject != null && $blinject.isSupport("r.()V")) {
            $blinject.ralvodor$inject("r.()V", this);
            return;
        }
        // checkinId and memberId stay null unless the last feed response had a checkin. In that
        // case no reply, like or post matches below, and nothing changes.
        String checkinId = null;
        String memberId = null;
        if (presenter.feedParseBean != null && presenter.feedParseBean.checkin != null) {
            checkinBean = presenter.feedParseBean.checkin;
            if (checkinBean != null) {
                checkinId = checkinBean.checkinid;
                memberId = checkinBean.memberid;
            }
        }
        // nick and memo stay empty unless both the class and the feed checkin exist. The feed
        // checkin is then overwritten with the class's nick and memo, and the class name is
        // redrawn.
        String nick = "";
        String memo = "";
        if (presenter.classCheckin != null) {
            if (checkinBean != null) {
                nick = checkinBean.nick = presenter.classCheckin.nick;
                memo = checkinBean.memo = presenter.classCheckin.memo;
                classNameText.setText(presenter.classCheckin.classname);
            }

        }

        // Only the cached posts in presenter.chattingList are walked; pinned posts are not
        // touched.
        ArrayList<ClassChatListBean> chattingList = presenter.chattingList;
        for (int i = 0; i < chattingList.size(); i++) {
            ClassChatListBean item = chattingList.get(i);
            ArrayList<ClassChatItemDataBean.ReplyData> replyList = item.data.reply_data;
            int replyCount = replyList == null ? 0 : replyList.size();
            for (int j = 0; j < replyCount; j++) {
                ClassChatItemDataBean.ReplyData referReplay = replyList.get(j);
                // 1.如果回复列表有同个checkinid，则更新
                String tId = referReplay.checkinid;
                // Replies written under this class's checkin take the new nick.
                if (tId != null && tId.equals(checkinId)) {
                    referReplay.nick = nick;
                }
                // 2.如果引用的是同个memberid，则更新
                if (memberId != null && memberId.equals(referReplay.quotememberid)) {
                    // A quote of this member shows the memo when it is non-empty and the nick
                    // otherwise; with an empty memo, the nick is used.
                    referReplay.quotename = !TextUtils.isEmpty(memo) ? memo : nick;
                }
            }
            ArrayList<ClassChatItemDataBean.LikeData> likeList = item.data.like;
            int likeCount = likeList == null ? 0 : likeList.size();
            for (int j = 0; j < likeCount; j++) {
                ClassChatItemDataBean.LikeData likeData = likeList.get(j);
                // 更新点赞列表
                if (memberId != null && memberId.equals(likeData.memberid)) {
                    // Likes always take the nick, never the memo.
                    likeData.nick = nick;
                }
            }
            // 如果是本班的消息，则用户名要更新
            if (item.data.checkinid != null && item.data.checkinid.equals(checkinId)) {
                // Posts by this checkin use the same memo-first rule as quotes, and their photo is
                // taken from the class.
                item.data.nick = !TextUtils.isEmpty(memo) ? memo : nick;
                // 头像更新
                item.data.photo = presenter.classCheckin.photo;
            }

        }
    }

    @Override
    public void listViewReset() {
        if ($blinject != null && $blinject.isSupport("i.()V")) {
            $blinject.ralvodor$inject("i.()V", this);
        } else {
            // Hides the loading stub and stops both the refresh and the load-more indicators.
            // ResponseCallback calls this after handling a response, and responseError does so on
            // a load failure.
            ViewUtils.showLoading(loadingStub, false);
            classListView.stopRefresh();
            classListView.stopLoadMore();
        }
    }

    /**
     * Both load paths end in presenter.requestClassList with the current page size, page and time
     * cursor.
     */
    private void a(boolean needLoading) {
        if ($blinject != null && $blinject.isSupport("a.(Z)V")) {
            $blinject.ralvodor$inject("a.(Z)V", this, new Boolean(needLoading));
        } else {
            b(needLoading);
        }
    }

    private void b(boolean needLoading) {
        if ($blinject != null && $blinject.isSupport("b.(Z)V")) {
            $blinject.ralvodor$inject("b.(Z)V", this, new Boolean(needLoading));
        } else {
            if (!loaded) {
                loaded = false;
                ViewUtils.showLoading(loadingStub, true);
                classListView.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
            }
            // needLoading passes straight to the presenter. a(true) from processBiz and a(false)
            // from t() and load-more differ only in this flag and in the paging fields they set
            // beforehand.
            presenter.requestClassList(needLoading, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        }
    }

    private void b(TimelineFeedParseBean pb) {
        if ($blinject != null && $blinject.isSupport("b.(Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V")) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/TimelineFeedParseBean;)V", this, pb);
        } else if (pb != null) {
            // A server error goes to HttpErrorHandler and leaves both lists and the paging cursor
            // unchanged.
            if (pb.errcode != 0) {
                HttpErrorHandler.handle(this, pb.errcode, pb.errmsg);
            } else {
                // Stored for later reads: the card flag in onClick, the checkin in r() and the
                // nick fallback in onActivityResult.
                presenter.feedParseBean = pb;
                if (pb != null && pb.checkin != null) {
                    // 刷新封面图
                    CheckinClassBean bean = pb.checkin;
                    classNameText.setText(bean.classname);
                    b(bean.pbar, bean.cbar);
                }
                // 清除未读消息显示
                presenter.classCheckin.unread = "0";

                // Page 1 replaces the content instead of appending to it: both lists are cleared
                // before the new items are added.
                if (presenter.pageIndex == 1) {
                    presenter.topList.clear();
                    presenter.chattingList.clear();
                    // Ad banners are requested once per first page, and only for the teacher role.
                    if (LoginHelper.getRoleType() == LoginHelper.ROLE_TEACHER) {
                        ResponseCallback.b(reqCallback);
                    }
                    // Only list type 0 shows pinned posts; for any other type the list stays
                    // cleared and v() hides the section.
                    if (pb.top != null && presenter.listType == 0) {
                        // 添加到置顶的list
                        presenter.topList.clear();
                        // At most five pinned posts are kept. Example: eight pinned posts with
                        // moretop 1 become the first five plus the more placeholder, which
                        // TopItemClickListener recognises by identity.
                        int size = pb.top.size();
                        if (size >= 5) {
                            size = 5;
                        }
                        presenter.topList.addAll(pb.top.subList(0, size));
                        // 判断是否需要添加“更多”条目
                        if (pb.moretop == 1) {
                            presenter.topList.add(presenter.moreTopPlaceholder);
                        } else {
                            presenter.topList.remove(presenter.moreTopPlaceholder);
                        }
                    }
                    // publishAdapter is notified on every first page, because the clear above may
                    // have emptied the list even when pb.top is null.
                    publishAdapter.notifyDataSetChanged();
                    v();
                }

                int mainSize = pb.main != null ? pb.main.size() : 0;
                LogUtil.error("classchatlist", "mainSize" + mainSize, new Object[0]);
                LogUtil.error("classchatlist", "  chattingList" + presenter.chattingList.size(), new Object[0]);

                // The page is appended, and the last item's createdatetime becomes the cursor that
                // the next load-more sends.
                if (mainSize > 0) {
                    presenter.chattingList.addAll(pb.main);
                    presenter.lastCreateTime = pb.main.get(mainSize - 1).createdatetime;
                    chatAdapter.notifyDataSetChanged();
                    emptyPublishView.setVisibility(View.GONE);
                } else if (presenter.chattingList.size() == 0) {
                    emptyPublishView.setVisibility(View.VISIBLE);
                }
                if (classListView != null) {
                    // Example: with pageSize 20, a page of 12 items marks the end, while a full
                    // page of 20 keeps load-more on. A null main list leaves it on.
                    classListView.setNoMore(pb.main != null && pb.main.size() < presenter.pageSize);
                }
                if (pb.count_review > 0 && presenter.listType != -1 && presenter.listType != -2 && pb.main != null
                        && pb.main.size() == 0) {}

                // The class's is_manager is filled in from the value copied in processBiz when it
                // is empty.
                if (TextUtils.isEmpty(presenter.classCheckin.is_manager)) {
                    presenter.classCheckin.is_manager = presenter.isManager;
                }

                LogUtil.error("classchatlist", "adapter count " + chatAdapter.getGroupCount(), new Object[0]);

            }
        }
    }

    /**
     * Removes the item in presenter.currentListBean from the main list. It is used after a refresh
     * result or a review that drops the item.
     */
    private void s() {
        if ($blinject != null && $blinject.isSupport("s.()V")) {
            $blinject.ralvodor$inject("s.()V", this);
        } else {
            // The item is removed by list lookup; when it is not in presenter.chattingList, the
            // list is unchanged.
            if (presenter.currentListBean != null) {
                presenter.chattingList.remove(presenter.currentListBean);
            }
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    // 重新加载第一页
    private void t() {
        if ($blinject != null && $blinject.isSupport("t.()V")) {
            $blinject.ralvodor$inject("t.()V", this);
        } else {
            // Page 1 and cursor "0" make b(TimelineFeedParseBean) clear both lists when the
            // response arrives.
            presenter.pageIndex = 1;
            presenter.lastCreateTime = "0";
            a(false);
        }
    }

    private void a(View view, String icon, String name) {
        if ($blinject != null && $blinject.isSupport("a.(Landroid/view/View;Ljava/lang/String;Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("a.(Landroid/view/View;Ljava/lang/String;Ljava/lang/String;)V", this, view, icon, name);
        } else {
            // Each class item holds an iconFont glyph and an iconName label, looked up inside the
            // given view.
            TextFont font = (TextFont) view.findViewById(R.id.iconFont);
            TextView nameView = (TextView) view.findViewById(R.id.iconName);
            font.setText(String.valueOf(icon));
            nameView.setText(name);
        }
    }

    private void a(View view, int color) {
        if ($blinject != null && $blinject.isSupport("a.(Landroid/view/View;I)V")) {
            $blinject.ralvodor$inject("a.(Landroid/view/View;I)V", this, view, new Integer(color));
        } else {
            // The icon and its label always get the same color.
            TextFont font = (TextFont) view.findViewById(R.id.iconFont);
            TextView nameView = (TextView) view.findViewById(R.id.iconName);
            font.setTextColor(color);
            nameView.setTextColor(color);
        }
    }

    private void u() {
        if ($blinject != null && $blinject.isSupport("u.()V")) {
            $blinject.ralvodor$inject("u.()V", this);
        } else if (presenter.classCheckin != null) {
            // The stored "classname" wins over the intent's name, both on screen and in
            // presenter.classCheckin, so n() returns the stored name to the caller.
            classNameText.setText(SharedPrefs.getString("classname", presenter.classCheckin.classname));
            presenter.classCheckin.classname = SharedPrefs.getString("classname", presenter.classCheckin.classname);
        }
    }

    private void v() {
        if ($blinject != null && $blinject.isSupport("v.()V")) {
            // The pinned section's parent is shown only while presenter.topList holds at least one
            // entry, the more placeholder included.
            $blinject.ralvodor$inject("v.()V", this);
        } else if (presenter.topList.size() > 0) {
            ((View) publishListView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) publishListView.getParent()).setVisibility(View.GONE);
        }
    }

    private void b(String cover, String style) {
        if ($blinject != null && $blinject.isSupport("b.(Ljava/lang/String;Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("b.(Ljava/lang/String;Ljava/lang/String;)V", this, cover, style);
        } else {
            // TextUtils.equals accepts null, so a missing style picks the classchat_btn1 color.
            boolean styleTwo = TextUtils.equals(style, "2");
            // With a null cover nothing changes: the image keeps what it had and the contact and
            // more items keep their colors.
            if (cover != null) {
                ImageLoaderHelper.display(this, R.drawable.class_head_bg, R.drawable.class_head_bg,
                        cover, coverImage);
                int color;
                if (styleTwo) {
                    color = getResources().getColor(R.color.classchat_btn2);
                } else {
                    color = getResources().getColor(R.color.classchat_btn1);
                }
                a(contactItem, color);
                a(moreItem, color);
            }
        }
    }

    public void onEventMainThread(com.ralvodor.event.RefreshClassChatListEvent result) {
        if ($blinject != null && $blinject.isSupport("onEventMainThread.(Lcom/ralvodor/event/y;)V")) {
            $blinject.ralvodor$inject("onEventMainThread.(Lcom/ralvodor/event/y;)V", this, result);
        } else {
            LogUtil.info("RefleshClassChatListEvent", "刷新班级动态界面", new Object[0]);
            // Any RefreshClassChatListEvent reloads the first page.
            t();
        }
    }

    @Override
    public void toastError(int type) {
        if ($blinject != null && $blinject.isSupport("a.(I)V")) {
            $blinject.ralvodor$inject("a.(I)V", this, new Integer(type));
        } else {
            // Type 1 reports a failed like, type 2 a graduated class and type 3 a network error;
            // any other type shows nothing.
            switch (type) {
                case 1:
                    ToastUtils.show(this, R.string.classchat_like_fail);
                    break;
                case 2:
                    ToastUtils.showLong(this, "班级已毕业");
                    break;
                case 3:
                    ToastUtils.showLong(getApplicationContext(), R.string.check_net_error);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void responseError(BaseBean bean) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/base/BasisBean;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/base/BasisBean;)V", this, bean);
        } else if (bean == null) {
            classListView.setVisibility(View.GONE);
            b();
            // b() must have run first so that loadFailView exists; the retry listener shows the
            // list again and reloads the first page.
            ViewUtils.showLoadFail(chatAdapter, loadFailView, new LoadErrorRetryListener(this));
            listViewReset();
            ViewUtils.showLoading(loadingStub, false);
        } else {
            HttpErrorHandler.handle(getApplication(), bean.errcode, bean.errmsg);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if ($blinject != null && $blinject.isSupport("d.()V")) {
            $blinject.ralvodor$inject("d.()V", this);
        } else {
            // Assumes the list was built in processBiz; chatAdapter is null when it was not.
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void responseLikeData(TimelineLikeParseBean bean) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/TimelineLikeParseBean;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TimelineLikeParseBean;)V", this, bean);
        } else if (bean.delta != 0) {
            ToastUtils.show(this, "+" + bean.delta + " " + getString(R.string.beiliao_point_text1));
        }
    }

    public void onEvent(com.ralvodor.event.FinishActivityEvent result) {
        if ($blinject != null && $blinject.isSupport("onEvent.(Lcom/ralvodor/event/d;)V")) {
            $blinject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/d;)V", this, result);
        } else if (result != null) {
            // A negative result code finishes without setting a result; a null event does nothing.
            if (result.resultCode >= 0) {
                setResult(result.resultCode);
            }
            finish();
        }
    }

    /**
     * Shared callback for all requests this screen posts. It dispatches on the request's string
     * resource id and ends every success with listViewReset().
     */
    class ResponseCallback extends HttpCallback {
        /**
         * The nested class has its own hook, separate from the outer class's field.
         */
        public static volatile BLRalvoDorInject $blinject;

        /**
         * Only the outer class creates it, once, in the reqCallback field.
         */
        private ResponseCallback() {}

        /**
         * The static wrappers let the outer class and its listeners call the private request
         * methods below.
         */
        public static void a(ResponseCallback callback) {
            if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;)V")) {
                $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;)V", callback);
            } else {
                callback.a();
            }
        }

        public static void a(ResponseCallback callback, String adId) {
            if ($blinject != null
                    && $blinject.isSupport("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;Ljava/lang/String;)V")) {
                $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;Ljava/lang/String;)V",
                        callback, adId);
            } else {
                callback.a(adId);
            }
        }

        public static void b(ResponseCallback callback) {
            if ($blinject != null && $blinject.isSupport("b.(Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;)V")) {
                $blinject.ralvodor$inject("b.(Lcom/ralvodor/teacher/activity/ClassChatListActivity$a;)V", callback);
            } else {
                callback.b();
            }
        }

        // 关闭广告，纯上报，不需要回调处理
        private void a() {
            if ($blinject != null && $blinject.isSupport("a.()V")) {
                $blinject.ralvodor$inject("a.()V", this);
            } else {
                RequestParams params = new RequestParams(false);
                // Reported with a null callback, so its response is ignored.
                RequestManager.getInstance().post(R.string.teacher_activityad_closebanner, params, null);
            }
        }

        // 请求广告
        private void b() {
            if ($blinject != null && $blinject.isSupport("b.()V")) {
                $blinject.ralvodor$inject("b.()V", this);
            } else {
                RequestParams params = new RequestParams(false);
                // The banner response comes back to this callback under
                // teacher_activityad_banners.
                RequestManager.getInstance().post(R.string.teacher_activityad_banners, params, this);
            }
        }

        // 上报广告点击，纯上报，不需要回调处理
        private void a(String adId) {
            if ($blinject != null && $blinject.isSupport("a.(Ljava/lang/String;)V")) {
                $blinject.ralvodor$inject("a.(Ljava/lang/String;)V", this, adId);
            } else if (TextUtils.isEmpty(adId)) {
                LogUtil.info("ad_id=" + adId);
            } else {
                RequestParams params = new RequestParams(false);
                params.put("ad_id", adId);
                RequestManager.getInstance().post(R.string.teacher_activityad_click, params, null);
            }
        }

        @Override
        public void onSuccess(int actionId, String content) {
            if ($blinject != null && $blinject.isSupport("a.(ILjava/lang/String;)V")) {
                $blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(actionId), content);
            } else {
                LogUtil.error("loadFailView", "========>onSuccess" + content, new Object[0]);
                BaseBean newbean = JsonUtils.fromJson(content, BaseBean.class);
                if (newbean != null) {
                    int errcode = newbean.errcode;
                }
                if (newbean != null) {
                    String errmsg = newbean.errmsg;
                }

                // Each case parses the body into its own bean type.
                switch (actionId) {
                    case R.string.teacher_activityad_banners:
                        a(JsonUtils.fromJson(content, TeacherBannersParseBean.class));
                        break;
                    case R.string.teacher_reply_delete: {
                        TimelineReplyDeleteParseBean deleteBean = JsonUtils.fromJson(content.toString(),
                                TimelineReplyDeleteParseBean.class);
                        // On success, presenter.currentReply is removed from presenter.replyItem's
                        // replies. Both are the values set when the reply menu opened.
                        if (deleteBean != null && deleteBean.errcode == 0) {
                            ToastUtils.showShort(ClassChatListActivity.this,
                                    ClassChatListActivity.this.getString(R.string.delete_success));
                            ClassChatListActivity.a(ClassChatListActivity.this).replyItem.reply_data
                                    .remove(ClassChatListActivity.a(ClassChatListActivity.this).currentReply);
                            ClassChatListActivity.j(ClassChatListActivity.this).notifyDataSetChanged();
                        }
                        break;
                    }
                    case R.string.teacher_timeline_feed:
                        // Logs the time since requestStartTime, which is set only before the first
                        // request.
                        LogUtil.error("httpreqtime",
                                "====>" + (System.currentTimeMillis() - ClassChatListActivity.this.requestStartTime),
                                new Object[0]);
                        ClassChatListActivity.a(ClassChatListActivity.this,
                                JsonUtils.fromJson(content, TimelineFeedParseBean.class));
                        break;
                    case R.string.teacher_timelinelike: {
                        TimelineLikeParseBean pb = JsonUtils.fromJson(content, TimelineLikeParseBean.class);
                        // A body that does not parse returns here, before listViewReset at the end
                        // of this method.
                        if (pb == null) {
                            return;
                        }
                        // The like list of presenter.likeItem is replaced by the server's list,
                        // and liked is set to "1" or "0" from pb.like.
                        if (pb.errcode == 0 && ClassChatListActivity.j(ClassChatListActivity.this) != null) {
                            boolean like = pb.like;
                            ClassChatListActivity.a(ClassChatListActivity.this).likeItem.like.clear();
                            LogUtil.info("timelinelike", content.toString(), new Object[0]);
                            ClassChatListActivity.a(ClassChatListActivity.this).likeItem.like.addAll(pb.list);
                            if (like) {
                                ClassChatListActivity.a(ClassChatListActivity.this).likeItem.liked = "1";
                            } else {
                                ClassChatListActivity.a(ClassChatListActivity.this).likeItem.liked = "0";
                            }
                            ClassChatListActivity.j(ClassChatListActivity.this).notifyDataSetChanged();
                            if (pb.delta != 0) {
                                ToastUtils.show(ClassChatListActivity.this, "+" + pb.delta + " "
                                        + ClassChatListActivity.this.getString(R.string.beiliao_point_text1));
                            }
                        } else {
                            ToastUtils.show(ClassChatListActivity.this, R.string.classchat_like_fail);
                        }
                        break;
                    }
                    case R.string.teacher_timelinereview: {
                        BaseBean bean = JsonUtils.fromJson(content, BaseBean.class);
                        if (bean != null) {
                            if (bean.errcode == 0) {
                                String toastStr = null;
                                // status stays 0 when the current item's status is missing or not
                                // a number, and then no toast text is chosen.
                                int status = 0;
                                try {
                                    status = Integer.parseInt(ClassChatListActivity.a(ClassChatListActivity.this).currentListBean.data.status);
                                } catch (Exception e) {
                                }
                                // In list type -2 the item is removed at once for every status;
                                // the status only picks the toast.
                                if (ClassChatListActivity.a(ClassChatListActivity.this).listType == -2) {
                                    // 不用后台返回，直接删除
                                    ClassChatListActivity.k(ClassChatListActivity.this);
                                    if (status == 2) {
                                        toastStr = ClassChatListActivity.this.getString(R.string.chatdetail_tip3);
                                    } else if (status == 1) {
                                        toastStr = ClassChatListActivity.this.getString(R.string.classchat_yihulve);
                                    } else if (status == 3) {
                                        toastStr = ClassChatListActivity.this.getString(R.string.chatdetail_tip4);
                                    }
                                } else if (ClassChatListActivity.a(ClassChatListActivity.this).listType == -1) {
                                    // In list type -1 only status 2 removes the item; status 1
                                    // shows the cancel-hide text and status 3 shows the tip4 text.
                                    if (status == 2) {
                                        toastStr = ClassChatListActivity.this.getString(R.string.chatdetail_tip3);
                                        ClassChatListActivity.k(ClassChatListActivity.this);
                                    } else if (status == 1) {
                                        // 取消隐藏
                                        toastStr = ClassChatListActivity.this.getString(R.string.chatdetail_tip_yincangcancel);
                                    } else if (status == 3) {
                                        toastStr = ClassChatListActivity.this.getString(R.string.chatdetail_tip4);
                                    }
                                }
                                ToastUtils.showShort(ClassChatListActivity.this.getApplicationContext(), toastStr);
                            } else {
                                HttpErrorHandler.handle(ClassChatListActivity.this.getApplication(), bean.errcode,
                                        bean.errmsg);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Runs after every handled case, so the loading stub and the pull indicators stop
                // whatever the response was.
                ClassChatListActivity.this.listViewReset();
            }
        }

        @Override
        public void onFailure(int actionId, Throwable e) {
            if ($blinject != null && $blinject.isSupport("a.(ILjava/lang/Throwable;)V")) {
                $blinject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, new Integer(actionId), e);
            } else {
                LogUtil.error("loadFailView", "========>onFail" + e.getMessage(), new Object[0]);
                // A failed like only shows a toast. Any other failed request hides the loading
                // stub and shows the fail view with a retry.
                switch (actionId) {
                    case R.string.teacher_timelinelike:
                        ToastUtils.show(ClassChatListActivity.this, R.string.classchat_like_fail);
                        break;
                    default:
                        ViewUtils.showLoading(ClassChatListActivity.this.loadingStub, false);
                        // The fail stub is inflated before showLoadFail reads loadFailView through
                        // l(ClassChatListActivity).
                        ClassChatListActivity.this.b();
                        ViewUtils.showLoadFail(ClassChatListActivity.j(ClassChatListActivity.this),
                                ClassChatListActivity.l(ClassChatListActivity.this), new LoadFailRetryListener(this));
                        ClassChatListActivity.this.listViewReset();
                        break;
                }
            }
        }

        private void a(TeacherBannersParseBean pb) {
            if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/TeacherBannersParseBean;)V")) {
                $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TeacherBannersParseBean;)V", this, pb);
            } else if (ClassChatListActivity.m(ClassChatListActivity.this) != null) {
                ViewGroup adContainer = (ViewGroup) ClassChatListActivity.m(ClassChatListActivity.this).getParent();
                // The container shows only for errcode 0 with a non-empty banner list; anything
                // else hides it.
                if (pb != null && pb.errcode == 0 && pb.banner != null && !pb.banner.isEmpty()) {
                    adContainer.setVisibility(View.VISIBLE);
                    int bannerWidth = pb.width;
                    int bannerHeight = pb.height;
                    // 按屏幕宽度等比缩放
                    if (bannerWidth > 0 && bannerHeight > 0) {
                        int width = ClassChatListActivity.this.getResources().getDisplayMetrics().widthPixels;
                        ViewGroup.LayoutParams lp = ClassChatListActivity.m(ClassChatListActivity.this).getLayoutParams();
                        lp.width = width;
                        // Scales to the screen width, multiplying before dividing to keep
                        // precision: 750×300 on a 1080 px screen gives 300 × 1080 / 750 = 432 px.
                        lp.height = bannerHeight * width / bannerWidth;
                        ClassChatListActivity.m(ClassChatListActivity.this).setLayoutParams(lp);
                    }

                    // Each banner becomes an Ads entry: cover goes to pic and ad_id to id, and
                    // url, width and height are copied.
                    List<CommunityParseBean.Ads> ads = new ArrayList<CommunityParseBean.Ads>();
                    for (TeacherBannersParseBean.BannerBean bean : pb.banner) {
                        CommunityParseBean.Ads ad = new CommunityParseBean.Ads();
                        ad.url = bean.url;
                        ad.width = bean.width;
                        ad.height = bean.height;
                        ad.pic = bean.cover;
                        ad.id = bean.ad_id;
                        ads.add(ad);
                    }
                    BannerItemClickListener listener = new BannerItemClickListener(this);
                    // 10 dp converted to pixels is passed to the banner adapter as padding.
                    int padding = DensityUtils.dip2px(ClassChatListActivity.this, 10.0f);
                    ClassChatListActivity.m(ClassChatListActivity.this)
                            .setBannerAdapter(new AdsBannerAdapter(ClassChatListActivity.this, ads, padding, listener));
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean setTimelineHomeHeader(com.ralvodor.sharelibrary.bean.KindergartenStyleBean styleBean, boolean reflash) {
        // Always returns false without touching any view.
        return false;
    }

    @Override
    public void showOnFailView() {
        // Takes the same path as a failed load: the list is hidden and the fail view shows with a
        // retry.
        responseError(null);
    }

    /** Pull down reloads the first page; load more asks for the next page after the time cursor. */
    static class ClassChatListRefreshListener implements XExpandableListView.ExpandListener {
        private final ClassChatListActivity activity;

        ClassChatListRefreshListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            // Pull-down reloads from page 1, resetting the cursor through t().
            ClassChatListActivity.b(activity);
        }

        @Override
        public void onLoadMore() {
            // The page index goes up before the request, and lastCreateTime still holds the
            // createdatetime of the last item loaded.
            ClassChatListActivity.a(activity).pageIndex++;
            ClassChatListActivity.a(activity, false);
        }
    }

    /** The cover bar follows the list header up until only the title height is left. */
    static class ClassChatScrollListener implements XExpandableListView.OnXScrollListener {
        private final ClassChatListActivity activity;

        ClassChatScrollListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // When the header row is visible its top is used; otherwise the bar is treated as
            // scrolled a full cover height up.
            int top = firstVisibleItem == 0 ? ClassChatListActivity.d(activity).getTop() : -ClassChatListActivity.g(activity);
            // Example: with coverHeight 540 and titleHeight 144 the lower bound is -396. A header
            // top of -200 moves the bar to -200, and once the header scrolls off the bar stops at
            // -396, leaving 144 px on screen.
            ClassChatListActivity.h(activity).setTranslationY(Math.max(top, ClassChatListActivity.f(activity) - ClassChatListActivity.g(activity)));
        }

        @Override
        public void onXScrolling(View view) {
        }
    }

    /** A class push reloads the first page. */
    static class ClassChatPushListener implements PushMessageHandler.PushCallback {
        private final ClassChatListActivity activity;

        ClassChatPushListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPushMessage(com.ralvodor.bean.PushMessageBean pushMessage) {
            // Posts the reload to the UI thread, because the reload touches views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClassChatListActivity.b(activity);
                }
            });
        }
    }

    /** The publish queue's broadcasts: a new queue state updates the status rows, an ended publish reloads. */
    static class PublishBroadcastReceiver extends BroadcastReceiver {
        private final ClassChatListActivity activity;

        PublishBroadcastReceiver(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is read before the action is checked; ENDUPDATE reloads whether or not a
            // list came with it.
            ArrayList<ChatdetailPublish> list = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            if ("android.ralvodor.publishdetail.ENDUPDATE".equals(intent.getAction())) {
                ClassChatListActivity.b(activity);
            } else if (list != null) {
                // The queue is copied into publishList and the status rows are recomputed from
                // that copy.
                ClassChatListActivity.c(activity).clear();
                ClassChatListActivity.c(activity).addAll(list);
                activity.a(ClassChatListActivity.c(activity));
            }
        }
    }

    /** The upload status rows open the outbox. */
    static class PublishStatusClickListener implements View.OnClickListener {
        private final ClassChatListActivity activity;

        PublishStatusClickListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Both the progress row and the error row open the outbox.
            IntentUtils.start(activity, new Intent(activity, OutBoxActivity.class));
        }
    }

    /** A pinned post opens its detail; the "more" row opens all pinned posts of the class. */
    static class TopItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final ClassChatListActivity activity;

        TopItemClickListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            ClassChatModel presenter = ClassChatListActivity.a(activity);
            // The row position indexes presenter.topList directly, the placeholder included.
            ClassChatListBean listBean = presenter.topList.get(position);
            // The placeholder is recognised by identity, not by its contents.
            if (listBean == presenter.moreTopPlaceholder) {
                IntentUtils.start(activity, new Intent(activity, ClassChatAllTopListAty.class).putExtra("checkinid", presenter.checkinId));
            } else {
                presenter.sendComment(listBean, true);
            }
        }
    }

    /** Picture, video, beauty mode (pictures) or text: the publish screens for this class. */
    static class PublishMenuClickListener extends ListDialog.ItemClickListener {
        private final ClassChatListActivity activity;

        PublishMenuClickListener(ClassChatListActivity activity, Context context) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(View view, int position) {
            Intent intent = new Intent().putExtra("checkin", ClassChatListActivity.a(activity).classCheckin);
            // Menu positions 0 to 3 map to 1, 2, 1 and 3, so image and beauty mode pass the same
            // value; each gets the class under "checkin".
            com.ralvodor.util.PublishUtils.startPublish(activity, new int[]{1, 2, 1, 3}[position], intent, false);
        }
    }

    /** A reply's menu: reply to it, open its link, or delete it (own replies only). */
    static class ReplyMenuClickListener extends ListDialog.ItemClickListener {
        private final ClassChatListActivity activity;

        ReplyMenuClickListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(View view, int position) {
            ClassChatModel presenter = ClassChatListActivity.a(activity);
            // Position 0 replies to the reply and position 1 opens presenter.contentText as a URL.
            // Any other position deletes the reply, an entry that exists only for the user's own
            // replies.
            if (position == 0) {
                presenter.sendReply(presenter.currentReply.replyid, presenter.checkinId, presenter.currentReply.nick, presenter.replyItem.timelineid, presenter.currentReply);
            } else if (position == 1) {
                IntentUtils.openUrl(activity, presenter.contentText);
            } else {
                activity.a(presenter.currentReply.checkinid, presenter.currentReply.replyid);
            }
        }
    }

    /** The one-item menu of an own reply: delete it. */
    static class DeleteMenuClickListener extends ListDialog.ItemClickListener {
        private final ClassChatListActivity activity;

        DeleteMenuClickListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(View view, int position) {
            ClassChatModel presenter = ClassChatListActivity.a(activity);
            // Deletes with the reply's own checkinid and replyid; the response is handled under
            // teacher_reply_delete.
            activity.a(presenter.currentReply.checkinid, presenter.currentReply.replyid);
        }
    }

    /** Retry after a failed load: the list comes back and the first page is loaded again. */
    static class LoadErrorRetryListener implements ViewUtils.LoadingRetryCallback {
        private final ClassChatListActivity activity;

        LoadErrorRetryListener(ClassChatListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRetry() {
            // The list is shown again before the reload, since the failed load hid it.
            ClassChatListActivity.e(activity).setVisibility(View.VISIBLE);
            ClassChatListActivity.b(activity);
        }
    }

    /** Retry after a failed request of the screen's own callback: the first page is loaded again. */
    class LoadFailRetryListener implements ViewUtils.LoadingRetryCallback {
        LoadFailRetryListener(ResponseCallback callback) {
        }

        @Override
        public void onRetry() {
            // Being an inner class, it calls t() on the enclosing activity and reloads from page
            // 1.
            t();
        }
    }

    /** A banner opens its ad and reports the click. */
    static class BannerItemClickListener implements View.OnClickListener {
        private final ResponseCallback callback;

        BannerItemClickListener(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // Expects the Ads object to be stored under the img_item tag of the tapped view.
            CommunityParseBean.Ads ad = (CommunityParseBean.Ads) v.getTag(R.id.img_item);
            // The click is reported first and the ad's URL is opened afterwards.
            ResponseCallback.a(callback, String.valueOf(ad.id));
            IntentUtils.openLink(v.getContext(), ad.url);
        }
    }
}
