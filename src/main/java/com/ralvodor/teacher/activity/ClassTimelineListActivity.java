package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralvodor.router.AdRouter;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.drawable.RoundBackground;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.KindergartenExpandEvent;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.event.ClassTimelineEvent;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.fragment.classchat.TimelineContract;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.fragment.live.LiveStreamHolder;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.life_headview.LifeHeadView;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.igexin.PushMessageHandler;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.module.timeline_search.TimelineDateSearchActivity;
import com.ralvodor.module.timeline_search.TimelineKeywordSearchActivity;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TeacherTimelineMineParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.event.ShareResultEvent;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.TopListAdapter;
import com.ralvodor.teacher.adapter.AdsBannerAdapter;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.ShadeProcessBar;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.feature.TimelineHomeHeader;
import com.ralvodor.viewopt.ExpandableListAdapterBase;
import com.ralvodor.viewopt.ClassChatListAdapter;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.contrarywind.view.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the contract's view callbacks, which the ClassChatModel built with this activity
 * calls back into. It also listens for banner selections through BannerView.OnSelectedListener.
 */
public class ClassTimelineListActivity extends FrameBaseActivity
        implements TimelineContract.ClassHomeView, BannerView.OnSelectedListener {
    /**
     * The default style means the list is driven by kindergarten/class selection events rather
     * than loaded at start-up.
     */
    public static final int TIMELINE_DEFAULT=0;
    /**
     * Any non-default style switches refreshData and loadMoreData to requestTimelineList. Only
     * TIMELINE_MINE picks the "mine" URL; this value gets the other URL.
     */
    public static final int TIMELINE_HIM =1;
    public static final int TIMELINE_MINE =2;
    /**
     * Intent extra key read by initStyleFromIntent and passed on to both search screens with
     * TIMELINE_MINE.
     */
    public static final String Timeline_Style_Key = "Timeline_Style_Key";
    /**
     * Set once from the launching intent in initStyleFromIntent; every later branch between
     * personal and class/kindergarten behaviour reads it.
     */
    private  int timelineStyle =TIMELINE_DEFAULT;
    private BannerView bannerView;
    private TextFont closeAdView;
    private RelativeLayout bannerContainer;
    private int bannerWidth;
    private int bannerHeight;
    private View titleView;
    private View bottomLine;

    private ListDialog replyMenu;
    private ListDialog deleteMenu;
    private ArrayList<String> replyMenuItems;
    private ListDialog managerMenu;
    private ListDialog extraMenu;
    private ArrayList<String> managerMenuItems;
    private ArrayList<String> extraMenuItems;
    /**
     * Kept as fields so the confirm button's click listener, created before showConfirmDialog
     * returns, can dismiss the dialog that was actually shown.
     */
    private AlertDialog hideDialog;
    private AlertDialog deleteDialog;
    /**
     * Last selection received through a ClassTimelineEvent. The retry path re-dispatches it, and
     * it is passed to the unread check. It stays null until the first event, and refreshUnreadMsg
     * returns early on null.
     */
    public KindergartenListEvent kindergartenListEvent = null;

    /**
     * Entries here are patched in place by onActivityResult when result 1003 reports a changed
     * class.
     */
    public ArrayList<CheckinClassBean> classes = new ArrayList<>();
    public List<CheckinKindergarten> kindergartens = new ArrayList<>();
    /**
     * Together with useFallbackClass, selects the paging path. If either is set, refreshData and
     * loadMoreData use the kindergarten-wide requestList starting at pageIndex 0; otherwise they
     * use the class requestClassList starting at pageIndex 1.
     */
    public int is_manager = 0;
    /**
     * True only after a "show all" selection. It stays true even when no fallback class was found,
     * so refresh and load-more keep using the kindergarten-wide path.
     */
    private boolean useFallbackClass = false;

        /**
         * Filled by the most recent banner click; each click overwrites the same keys.
         * classModel.reportStatistics sends it on the next onResume.
         */
        private HashMap<String, String> adParams = new HashMap<>();
    /**
     * Snapshot of the pending publish jobs from the latest broadcast; cleared and refilled on each
     * broadcast rather than appended to.
     */
    private ArrayList<ChatdetailPublish> publishes= new ArrayList<>();
    /**
     * Teacher list for the class of the post whose manager menu is open. loadTeachers rebuilds it
     * on each menu open, and both addPhoneMenuItems and callTeacher index into it.
     */
    private ArrayList<Info> teacherInfos;
    private View publishHeader;
    private View searchHeader;
    /**
     * Created once on the first progress update and attached to the parents of both the progress
     * and the error rows, so either row opens the outbox.
     */
    private View.OnClickListener outboxClickListener;
    //headerview
    private View lifeHeadRoot;
    private LifeHeadView lifeHead;
    /**
     * Created in processBiz before initStyleFromIntent. Paging fields such as pageIndex,
     * lastCreateTime, pendingCount and startPage live here and are reset by each mode switch.
     */
    ClassChatModel classModel;
    /**
     * Replaced with a fresh ClassChatListAdapter or ClassChatAdapter on each mode switch, then
     * bound to the list and told via onListBound.
     */
    ExpandableListAdapterBase listAdapter;
    TopListAdapter topListAdapter;
    /**
     * Every dialog registered through addDialog, so releaseDialog can dismiss the showing ones in
     * onDestroy.
     */
    protected ArrayList<Dialog> dialogs;
    View topMessageView;//置顶布局
    CustomListView messageList;//列表
    View switchView;
    LinearLayout messageHeader;//父布局
    /**
     * Built once by showDatePicker after the first personal-timeline response. Until then the
     * search icon's click does nothing.
     */
    private TimePickerView datePicker;
    /**
     * Earliest post time reported by the personal timeline, treated as epoch milliseconds. It
     * becomes the picker's lower bound and is passed to the date search; 0 means not yet known.
     */
    private long firstTimestamp;


    private ShadeProcessBar publishProgressBar;
    private TextView publishProgressText;
    private TextView publishErrorText;

    private TextView titleText;
    private TextView leftText;
    private ImageView rightIcon;

    private XExpandableListView listView;
    private TimelineHomeHeader homeHeader;
    private int headerState;

    private View moreView;
    private ImageView loadingIcon;
    private View loadFailView;

    private LiveStreamHolder liveStreamHolder;
    private View bannerHeader;

    /**
     * Receives local broadcasts from the publishing pipeline. The two progress actions redraw the
     * progress header; the end action also reloads the list so the newly published posts appear.
     */
    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> data = null;
            if (intent != null) {
                action = intent.getAction();
                // The extra may be missing, in which case data stays null and publishes keeps its
                // previous contents.
                data = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action) || "android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) {// 刷新进度
                if (data != null) {
                    // Clear before addAll so the list mirrors the sender's latest snapshot instead
                    // of piling up duplicates across broadcasts.
                    publishes.clear();
                    publishes.addAll(data);
                    updatePublishProgress(publishes);
                }
            }

            if ("android.ralvodor.publishdetail.ENDUPDATE".equals(action)) {
                if (data != null) {
                    publishes.clear();
                    publishes.addAll(data);
                    updatePublishProgress(publishes);
                    // Runs only on the end action, after the header has been updated from the
                    // final snapshot.
                    refreshData();
                }
            }
        }
    };

    /**
     * Toggles the expanded state of the group at the event's position: an expanded group
     * collapses, a collapsed one expands.
     */
    public void onEvent(KindergartenExpandEvent event) {
        int groupPosition = event.getPosition();
        if (listView.isGroupExpanded(groupPosition)) {
            listView.collapseGroup(groupPosition);
        } else {
            listView.expandGroup(groupPosition);
        }
    }

    /**
     * 点击的是班级
     * @param selectClass
     */
    private void showKindergartenClass(Kindergarten.KindergartenClass selectClass) {
        //点击的是班级,显示班级动态
        UmengEventTracker.getInstance().kinderMode = 1;

        // showKindergartenEvent sets is_manager to 1 just before calling here, and this line puts
        // it back to 0. With useFallbackClass already false, refreshData and loadMoreData then
        // take the class path.
        is_manager = 0;
        // Class mode restarts paging at page 1 with lastCreateTime "0", the same starting values
        // that refreshData uses for the class path.
        classModel.isAllPublish = false;
        classModel.listType = 0;
        classModel.pageIndex = 1;
        classModel.lastCreateTime = "0";
        classModel.classCheckin = selectClass.checkinInfo;
        // If the selected class has no checkin info, checkinId and isManager keep whatever the
        // previous selection left in the model.
        if (classModel.classCheckin != null) {
            classModel.checkinId = classModel.classCheckin.checkinid;
            classModel.isManager = classModel.classCheckin.is_manager;
        }
        // A new adapter per switch, bound before onListBound, so the adapter sees the list it was
        // attached to.
        listAdapter = new ClassChatListAdapter(this, classModel);
        listView.setAdapter(listAdapter);
        // Pull-to-load is switched off for the new mode. updateLoadMoreState separately decides
        // load-more from the size of the first page.
        setListRefreshable(false);
        listAdapter.onListBound(listView);
        classModel.requestClassList(true, classModel.pageSize, classModel.pageIndex, classModel.lastCreateTime);
        classModel.release();
        titleText.setText(selectClass.className);
        // The first call creates the greeting header; later calls rebind it to this class. Each
        // call also rebuilds the pinned-post header.
        addLifeHeadView(selectClass);
    }

    /**
     * Builds a kindergarten-wide view when the kindergarten has no class to fall back on. A new
     * CheckinClassBean is made that carries only the kindergarten's id and name.
     */
    private void showKindergarten(Kindergarten kindergarten) {
        if (kindergarten == null) {
            return;
        }
        UmengEventTracker.getInstance().kinderMode = 0;
        classModel.isAllPublish = true;
        classModel.listType = -1;
        classModel.pendingCount = 0;
        classModel.startPage = 1;

        // Kindergarten mode starts at pageIndex 0, not 1. updateLoadMoreState expects 0 for this
        // mode when it checks the first page.
        classModel.pageIndex = 0;
        classModel.lastCreateTime = "0";

        // The bean is freshly constructed, so the null check below passes, and checkinId and
        // isManager come from this empty bean, not from an earlier selection.
        classModel.classCheckin = new CheckinClassBean();
        // The kindergarten's type value, as a string, is what the request uses as its kindergarten
        // id.
        classModel.classCheckin.kindergartenid = String.valueOf(kindergarten.type);
        classModel.classCheckin.kindergartenname = kindergarten.name;
        if (classModel.classCheckin != null) {
            classModel.checkinId = classModel.classCheckin.checkinid;
            classModel.isManager = classModel.classCheckin.is_manager;
        }

        listAdapter = new ClassChatAdapter(this, classModel);
        listView.setAdapter(listAdapter);
        setListRefreshable(false);
        listAdapter.onListBound(listView);
        // is_manager is 0 here because showKindergartenEvent set it before choosing this path.
        classModel.requestList(true, is_manager, classModel.pageSize, classModel.pageIndex, classModel.lastCreateTime);
        titleText.setText(kindergarten.name);
        addLifeHeadView(kindergarten);
    }

    /**
     * 点击的幼儿园
     * @param kindergartenClass
     */
    private void showClassTimelineOnly(Kindergarten.KindergartenClass kindergartenClass) {
        //点击的是幼儿园全部数据
        if (kindergartenClass == null) {
            return;
        }
        // Same reset as showKindergarten, but the list is requested under the fallback class's
        // checkin. The title and greeting header still show the whole kindergarten.
        UmengEventTracker.getInstance().kinderMode = 0;
        classModel.isAllPublish = true;
        classModel.listType = -1;
        classModel.pendingCount = 0;
        classModel.startPage = 1;

        classModel.pageIndex = 0;
        classModel.lastCreateTime = "0";

        // The fallback class's checkin info supplies checkinId and isManager when present;
        // otherwise the model keeps its previous values.
        classModel.classCheckin = kindergartenClass.checkinInfo;
        if (classModel.classCheckin != null) {
            classModel.checkinId = classModel.classCheckin.checkinid;
            classModel.isManager = classModel.classCheckin.is_manager;
        }

        listAdapter = new ClassChatAdapter(this, classModel);
        listView.setAdapter(listAdapter);
        setListRefreshable(false);
        listAdapter.onListBound(listView);
        classModel.requestList(true, is_manager, classModel.pageSize, classModel.pageIndex, classModel.lastCreateTime);
        titleText.setText(kindergartenClass.kindergarten.name);
        addLifeHeadView(kindergartenClass.kindergarten);
    }

    /**
     * 正在显示的班级
     */

    private void showKindergartenEvent(KindergartenListEvent event) {
        // Cleared first so that choosing a specific class always leaves it false; only the "show
        // all" branch sets it again.
        useFallbackClass =false;

        Kindergarten kindergarten = event.kindergarten;
        Kindergarten.KindergartenClass selectedKindergartenClass = event.kindergartenClass;
        // A null class in the event means the whole kindergarten was chosen.
        if (selectedKindergartenClass == null) {//显示全部
            is_manager = 0;

            // A teacher's own classes are preferred; the kindergarten's general class list is used
            // only when there are none. The first entry of either becomes the fallback.
            if (kindergarten.teachClasses != null && kindergarten.teachClasses.size() != 0) {//老师
                selectedKindergartenClass = kindergarten.teachClasses.get(0);
            } else if (kindergarten.classes != null && !kindergarten.classes.isEmpty()) {//家长
                selectedKindergartenClass = kindergarten.classes.get(0);
            }
            // Set even when no fallback was found, so refresh, load-more and result 999 follow the
            // kindergarten-wide handlers in both cases.
            useFallbackClass = true;
            if (selectedKindergartenClass == null) {
                showKindergarten(kindergarten);
            } else {
                showClassTimelineOnly(selectedKindergartenClass);
            }
            UmengEventTracker.getInstance().trackKinderClass(this, 2);
        } else { //显示班级
            // Immediately reset to 0 inside showKindergartenClass, so the class path ends with
            // both mode flags off.
            is_manager = 1;
            showKindergartenClass(event.kindergartenClass);
        }
    }

    /**
     * Server errors with a bean while online go to HttpErrorHandler with the bean's code and
     * message. Being offline, or getting a null bean, shows the retry view instead.
     */
    @Override
     public void responseError(BaseBean basisBean) {//请求报错信息
        if (NetworkUtil.isConnected(this) && basisBean != null) {
            LogUtil.e("responseError", "=====basisBean" + basisBean.toString());
            HttpErrorHandler.handleError(this, basisBean.errcode, basisBean.errmsg);
        } else {
            showOnFailView();
        }
    }

    /**
     * The main list adapter is refreshed in every mode, but the pinned-post adapter and its header
     * visibility only in class mode.
     */
    @Override
     public void notifyDataSetChanged() {//刷新adapter
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (topListAdapter != null) {
            // In kindergarten-wide mode this returns before updateMessageHeaderVisibility, so the
            // pinned header keeps its last visibility.
            if (is_manager == 1 || useFallbackClass) {
                return;
            } else {
                LogUtil.e("selectClassData", " classHomePresent.topList.size();-->" + classModel.topList.size());
                topListAdapter.notifyDataSetChanged();
            }
            // Reached only once messageHeadView has created topListAdapter, which also guarantees
            // messageList exists.
            updateMessageHeaderVisibility();
        }
    }

    private void setListRefreshable(boolean isRefreshable) {
        if (listView != null) {
            listView.setPullLoadEnable(isRefreshable);
        }
    }

    /**
     * Codes 1 to 3 map to like failure, graduated class and network error; any other code shows
     * nothing.
     */
    @Override
    public void toastError(int type) {//错误
        switch (type) {
            case 1:
                ToastUtils.show(R.string.classchat_like_fail);
                break;
            case 2:
                ToastUtils.showText("班级已毕业");
                break;
            case 3:
                ToastUtils.showText(R.string.check_net_error);
                break;
        }
    }

    @Override
    public void responseLikeData(TimelineLikeParseBean parseBean) {//点赞回调
        // A delta of 0 shows nothing; a delta of 2 shows "+2 " followed by the points text.
        if (0 != parseBean.delta) {
            ToastUtils.show("+" + parseBean.delta + " " + getString(R.string.beiliao_point_text1));
        }
    }

    /**
     * Handles the result of syncing the current post to the web. Success marks the post synced and
     * refreshes; code 5134 offers a dialog whose second button opens the removal page; anything
     * else is ignored.
     */
    @Override
    public void responseSyncTimelineWeb(BaseBean parseBean) {//同步到web回调
        // A null bean becomes -1, which falls into the default branch and does nothing.
        int errcode = (parseBean != null) ? parseBean.errcode : -1;
        switch (errcode) {
        case 0:
            if (classModel.currentListBean != null) {
                classModel.currentListBean.setSync(1);
            }
            notifyDataSetChanged();
            // List types 10 and 11 use the "added" wording; every other type uses the "synced"
            // wording.
            int sucTextRes = (10 == classModel.listType || 11 == classModel.listType) ? R.string.webAddSuccess
                    : R.string.webSyncSuccess;
            ToastUtils.showMessage(getString(sucTextRes));
            break;
        case 5134:
            DialogUtils.showDialog(this, getString(R.string.sync_limit), "", 0, null,
                    new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            openSyncWebPage();
                        }
                    }, getString(R.string.dialogutil_btn_cancel), getString(R.string.sync_remove),
                    4);
            break;
        default:
            break;
        }
    }

    /**
     * Opens the web page where the user can remove earlier syncs, so a new sync can fit under the
     * limit. It does nothing without a current checkin.
     */
    private void openSyncWebPage() {
        if (classModel.classCheckin == null) {
            return;
        }
        String host = "";
        host = AppUtils2.getConfig(this, "kinder_host");
        String openid = SharedPrefs.getString("openid", "");
        String token = SharedPrefs.getString("accesstoken", "");
        String version = AppUtils2.getVersion(this);
        String checkinId = classModel.classCheckin.kindergartenid;
        // The path segment is the kindergarten id, despite the local variable name, followed by
        // the user's openid, token and app version from preferences and config.
        String urlFormat = "%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1";
        // Only list type 10 switches to the recipes path; every other type uses the timeline path.
        if (classModel.listType == 10) {
            urlFormat = "%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1";
        }
        String url = String.format(urlFormat, host, checkinId, openid, token, version);
        AppUtils.openWebViewHideBar(this, url, true);
    }

    @Override
    public void responseSyncWebCancelSuccess(BaseBean parseBean) {//同步到web回调
        onSyncCancelled(parseBean);
    }

    private void onSyncCancelled(BaseBean parseBean) {
        int errcode = (null != parseBean) ? parseBean.errcode : -1;
        String errmsg = (null != parseBean) ? parseBean.errmsg : "";
        if (classModel.currentListBean != null) {// 无论是否取消同步成功，都直接改这个状态
            classModel.currentListBean.setSync(0);
        }
        notifyDataSetChanged();
        // Same 10/11 wording rule as the sync success toast, here picking the "deleted" or
        // "cancelled" message.
        int sucTextRes = (10 == classModel.listType || 11 == classModel.listType) ? R.string.webDelSuccess
                : R.string.webSyncCancelSuccess;
        ToastUtils.showMessage(getString(sucTextRes));
    }

    /**
     * Handles the review result for the current post. It turns the status already written by
     * hideMoment into a toast, and removes the post from the list where the mode calls for it.
     */
    @Override
    public void responseTimelineReView() {//日志审核回调
        // A missing or non-numeric status leaves 0. No branch matches 0, so toastMsg stays null.
        int status = 0;
        try {
            status = Integer.parseInt(classModel.currentListBean.data.status);
        } catch (Exception e) {
        }
        String toastMsg = null;

        // In list type -2 the post is removed after any review action. In type -1 it is removed
        // only when the status is 2, the value used by the delete option.
        if (classModel.listType == -2) {
            removeSelfReply();
            if (status == 2) {
                toastMsg = getString(R.string.chatdetail_tip3);
            } else if (status == 1) {
                toastMsg = getString(R.string.classchat_yihulve);
            } else if (status == 3) {
                toastMsg = getString(R.string.chatdetail_tip4);
            }
        } else if (classModel.listType == -1) {
            if (status == 2) {
                toastMsg = getString(R.string.chatdetail_tip3);
                removeSelfReply();
            } else if (status == 1) {
                toastMsg = getString(R.string.chatdetail_tip_yincangcancel);
            } else if (status == 3) {
                toastMsg = getString(R.string.chatdetail_tip4);
            }
        }
        ToastUtils.showMessage(toastMsg);
    }

    /**
     * Drops the current post from the model's list and redraws; it does nothing to the list if no
     * post is current.
     */
    private void removeSelfReply() {
        if (classModel.currentListBean != null) {
            classModel.chattingList.remove(classModel.currentListBean);
        }
        notifyDataSetChanged();
    }

    @Override
    public void responseClassTimelineStyle(TimelineListV2ParseBean info) {
        handleTimelineListV2(info);

    }

    /**
     * Menu for a reply that contains a link: reply, open link, and delete. It is built once, and
     * the delete entry is added or removed on each show depending on who wrote the reply.
     */
    @Override
    public void showDeleteReplyMenuWeb() {//删除
        String deleteStr = getString(R.string.pop_shanchu);
        // The three labels are created only on the first show; later shows reuse the same dialog
        // and item list.
        if (replyMenu == null) {
            replyMenu = new ListDialog(this);
            replyMenuItems = new ArrayList<>(3);
            replyMenuItems.add(getString(R.string.reply));
            replyMenuItems.add(getString(R.string.webview_openurl));
            replyMenuItems.add(deleteStr);
            replyMenu.setItems(replyMenuItems);
            replyMenu.setOnItemClickListener(new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                    case 0:
                        classModel.sendReply(
                                classModel.currentReply.replyid,
                                classModel.checkinId,
                                classModel.currentReply.nick,
                                classModel.replyItem.timelineid, classModel.currentReply);
                        break;
                    case 1:
                        IntentUtils.openLink(ClassTimelineListActivity.this, classModel.contentText);
                        break;
                    case 2:
                        if (classModel.currentReply != null) {
                            classModel.requestReply(classModel.currentReply.checkinid,
                                    classModel.currentReply.replyid);
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
            addDialog(replyMenu);
        }

        String openid = SharedPrefs.getString("openid", "");
        // Only the reply's own author gets the delete entry. Without it the menu has two items, so
        // position 2 cannot be tapped. currentReply must be set before this method is called.
        if (openid.equals(classModel.currentReply.memberid)) {
            if (!replyMenuItems.contains(deleteStr)) {
                replyMenuItems.add(deleteStr);
            }
        } else {
            if (replyMenuItems.contains(deleteStr)) {
                replyMenuItems.remove(deleteStr);
            }
        }
        replyMenu.show();
    }

    /**
     * A one-item menu; tapping it asks the model to delete the current reply by its checkin and
     * reply ids.
     */
    @Override
    public void showDeleteReplyMenu() {
        if (deleteMenu == null) {
            deleteMenu = new ListDialog(this);
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.delete));
            deleteMenu.setItems(items);
            deleteMenu.setOnItemClickListener(new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                    case 0:
                        classModel.requestReply(classModel.currentReply.checkinid,
                                classModel.currentReply.replyid);
                        break;
                    default:
                        break;
                    }
                }
            });
            addDialog(deleteMenu);
        }
        deleteMenu.show();
    }

    /**
     * Registers a dialog for cleanup in releaseDialog. Null and already-registered dialogs are
     * ignored, and the list is created on first use.
     */
    @Override
    public void addDialog(Dialog dialog) {
        if (null == dialog) {
            return;
        }
        if (null == dialogs) {
            dialogs = new ArrayList<>();
        }
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    @Override
    public void releaseDialog() {
        if (null != dialogs) {
            int size = dialogs.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Dialog dialog = dialogs.get(i);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                dialogs.clear();
                dialogs = null;
            }
        }
    }

    /**
     * Both the quick-reply and the detail screens use request code 888. Their outcome is told
     * apart by result code in onActivityResult.
     */
    @Override
    public void clickToReplyItem(Intent intent) {
        intent.setClass(this, QuickReplyActivity.class);
        startActivityForResult(intent, 888);
    }

    @Override
    public void jumpToClassChatDetail(Intent intent) {
        intent.setClass(this, ClassChatDetailActivity.class);
        IntentUtils.startActivityForResult(this, intent, 888);
    }

    @Override
    public void jumpToUserData(Intent intent) {
        IntentHelper.setUserDataTarget(this, intent);
        IntentUtils.startActivity(this, intent);
    }

    /**
     * Stops both the pull-refresh and the load-more indicators and the loading spinner; both
     * request callbacks call it before handling the outcome.
     */
    @Override
    public void listViewReset() {
        listView.stopRefresh();
        listView.stopLoadMore();
        ViewUtils.setLoading(loadingIcon, false);
    }

    /**
     * Management menu for the current post. The items are rebuilt on each show in this order:
     * delete, up to three call entries, hide or unhide, then ignore for list type -2. The click
     * handler relies on this order; with two teachers the list is [delete, call A, call B, hide,
     * ignore], and tapping position 2 calls teacherInfos[1].
     */
    @Override
    public void showManagerMenu() {
        // The dialog and its click handler are created once; later shows only clear and refill
        // managerMenuItems.
        if (managerMenu == null) {
            managerMenuItems = new ArrayList<>();
            managerMenu = new ListDialog(this);
            managerMenu.setItems(managerMenuItems);
            managerMenu.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Read when tapped, so the ids always belong to the post that is current at
                    // click time.
                    final String kindergartenid = classModel.classCheckin.kindergartenid;
                    final String timelineId = classModel.currentListBean.data.timelineid;
                    final boolean isSync = classModel.currentListBean.hasSync();

                    switch (position) {
                        case 0:
                            // Delete asks for confirmation, then goes through hideMoment with
                            // status 2, the same status request used for hiding.
                            String message = getString(R.string.home_manage_del_dongtai);
                            deleteDialog = DialogUtils.showConfirmDialog(ClassTimelineListActivity.this, message,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            deleteDialog.dismiss();
                                            hideMoment(kindergartenid, timelineId, 2);
                                        }
                                    }, null);
                            //友盟统计
                            if (classModel.listType == -2) {
                                try {
                                    JSONObject parmasObject = new JSONObject();
                                    parmasObject.put("kid", kindergartenid);
                                    UmengUtils.onEvent(ClassTimelineListActivity.this, getString(R.string.event_info_monitor_delete_moment), parmasObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // Position -1 is treated as no selection.
                        case -1:

                            break;
                        default:
                            // Other positions are told apart by their label text, since the number
                            // of call entries before them varies.
                            String menuItem = managerMenuItems.get(position);
                            // Call entries start at position 1, so subtracting 1 gives the index
                            // into teacherInfos.
                            if (menuItem.startsWith("打电话")) {
                                callTeacher(position - 1);
                                if (classModel.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindergartenid);
                                        UmengUtils.onEvent(ClassTimelineListActivity.this, getString(R.string.event_info_monitor_call_teacher_click), jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (menuItem.contains("隐藏")) {
                                int currentStatus = 0;
                                try {
                                    currentStatus = Integer.parseInt(classModel.currentListBean.data.status);
                                } catch (Exception e) {
                                }
                                // A status of 1 toggles to 3 with the "hide" prompt; any other
                                // status, including the 3 that marks a hidden post, toggles back
                                // to 1 with the "cancel hide" prompt.
                                final int newStatus = (currentStatus == 1) ? 3 : 1;
                                String tips = (currentStatus == 1) ? getString(R.string.home_manage_hide_dongtai)
                                        : getString(R.string.home_manage_hide_dongtai_cancel);
                                hideDialog = DialogUtils.showConfirmDialog(ClassTimelineListActivity.this, tips,
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideDialog.dismiss();

                                                hideMoment(kindergartenid, timelineId, newStatus);
                                            }
                                        }, null);
                                if (classModel.listType == -2) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("kid", kindergartenid);
                                        UmengUtils.onEvent(ClassTimelineListActivity.this, getString(R.string.event_info_monitor_hide_click), jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (TextUtils.equals("忽略", menuItem)) {
                                ignoreMoment(isSync,kindergartenid,timelineId);
                                    if (classModel.listType == -2) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("kid", kindergartenid);
                                            UmengUtils.onEvent(ClassTimelineListActivity.this, getString(R.string.event_info_monitor_ignore_click), jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                }
                            }
                            break;
                    }
                }
            });
            addDialog(managerMenu);
        } else {
            // Reusing the dialog means the old labels must be cleared before the new ones are
            // added.
            managerMenuItems.clear();
        }

        // A post whose status is "3" gets the "cancel hide" label, matching the toggle rule in the
        // click handler.
        String hideStr;
        if (classModel.currentListBean != null && classModel.currentListBean.data != null
                && "3".equals(classModel.currentListBean.data.status)) {
            hideStr = getString(R.string.cls_hide_cancel);
        } else {
            hideStr = getString(R.string.cls_hide);
        }
        // Must run before addPhoneMenuItems so the call entries match this post's class. If the
        // map has no entry for the class, teacherInfos is null.
        loadTeachers(classModel.currentListBean.data.classid);

        // Delete must stay at position 0, because the click handler hard-codes that case.
        managerMenuItems.add(getString(R.string.pop_shanchu));
        addPhoneMenuItems();
        managerMenuItems.add(hideStr);
        if (classModel.listType == -2) {
            managerMenuItems.add("忽略");
        }
        managerMenu.show();
    }

    /**
     * Adds one call entry per teacher, capped at three; with no teachers nothing is added and hide
     * follows delete directly.
     */
    private void addPhoneMenuItems() {
        if (teacherInfos != null) {
            int infoSize = teacherInfos.size();
            if (infoSize > 0) {
                if (infoSize >= 3) {
                    infoSize = 3;
                }
                for (int i = 0; i < infoSize; i++) {
                    managerMenuItems.add("打电话给" + teacherInfos.get(i).nick);
                }
            }
        }
    }

    /**
     * Positions outside the teacher list are ignored. Otherwise the mobile number opens the dialer
     * pre-filled through ACTION_DIAL, leaving the user to place the call.
     */
    private void callTeacher(int position) {
        if (teacherInfos != null && position >= 0 && position < teacherInfos.size()) {
            String phone = teacherInfos.get(position).mobile;
            IntentUtils.startActivity(this,
                    new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone)));
        }
    }

    /**
     * 忽略入园日志
     *
     * @param isSync
     * @param kindergartenid
     * @param timelineId
     */
    private void ignoreMoment(boolean isSync, String kindergartenid, String timelineId) {
        // Only the sync flag and the timeline id reach the model; the kindergarten id is not
        // passed on.
        classModel.requestKindergartenList(isSync, timelineId);
    }

    /**
     * Rebuilds teacherInfos for one class from the model's last list response. It stays null when
     * there is no response, no teachers map or no entry for this class.
     */
    private void loadTeachers(final String classid) {
        teacherInfos = null;
        if (classModel.listParseBean != null && classModel.listParseBean.teachers != null) {
            LogUtil.i("",
                    "timelineListParseBean.teachers=" + classModel.listParseBean.teachers);
            // The teachers map is keyed by class id, and each value is raw JSON for that class's
            // list.
            JsonElement teachersJson = classModel.listParseBean.teachers.get(classid);
            if (teachersJson != null) {
                // Gson needs the TypeToken to keep the generic element type, so the list holds
                // Info objects rather than plain maps.
                Gson gson = new Gson();
                teacherInfos = gson.fromJson(teachersJson,
                        new TypeToken<ArrayList<Info>>() {
                        }.getType());
                LogUtil.i("", "teachearsInfo=" + teacherInfos);
            }
        }
    }

    /**
     * Writes the new status onto the local post first, so the next menu label and the review toast
     * use it. It then sends the status change to the server.
     */
    private void hideMoment(String kindergartenid, String timelineId, int status) {
        if (classModel.currentListBean != null && classModel.currentListBean.data != null) {
            classModel.currentListBean.data.status = "" + status;
        }
        classModel.requestLikeStatus(kindergartenid, timelineId, status);
    }

    @Override
    public void responseDeleteReply() {
        ToastUtils.showMessage(getString(R.string.delete_success));
    }

    @Override
    public void responseKindergartenAllData(TimelineListV2ParseBean info) {
        handleTimelineListV2(info);
    }

    @Override
    public void responseClassTimeLineList(TimelineFeedParseBean info) {
        handleTimelineFeed(info);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_timelinelist_activity);
    }

    /**
     * Header rows are added in this order: search, banner, then publish progress. The greeting and
     * pinned-post headers are added later by addLifeHeadView, after these.
     */
    @Override
    protected void findViewById() {
        titleView = findViewById(R.id.class_title_view);//标题父布局
        bottomLine = findViewById(R.id.view_bottom_line);//标题底部布局焦点线
        homeHeader = (TimelineHomeHeader) findViewById(R.id.timeline_header);//标题
        listView = (XExpandableListView) findViewById(R.id.listClassList);//列表
        listView.setVisibility(View.VISIBLE);
        addSearchView();//搜索头部
        addBannerHeaderView();// 广告位布局
        addProcessHeader();//发送时进度条布局

        // The title views must be bound here, because initStyleFromIntent sets the title text
        // later in processBiz.
        bindTopViews();//标题栏

        loadFailView = findViewById(R.id.ly_loading_fail);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        listView.setVisibility(View.VISIBLE);
        switchView = findViewById(R.id.view_switch);
    }

    /**
     * 绑定标题
     */
    private void bindTopViews() {
        // The right icon opens the month picker, but only once showDatePicker has built it after a
        // personal-timeline response.
        titleText = (TextView) findViewById(R.id.textClassName);
        leftText = (TextView) findViewById(R.id.text_left);
        rightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        rightIcon.setImageResource(R.drawable.icon_search_timeline_by_time);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    datePicker.show();
                }
            }
        });
    }

    /**
     * The progress header sits inside a LinearLayout wrapper and starts hidden; showProgressHeader
     * and hideProgressHeader toggle the inner view while the wrapper stays registered with the
     * list.
     */
    private void addProcessHeader() {
        publishHeader = LayoutInflater.from(this).inflate(R.layout.class_publish_process_header,
                null);
        publishProgressBar = (ShadeProcessBar) publishHeader.findViewById(R.id.animation_view);
        publishProgressText = (TextView) publishHeader.findViewById(R.id.text_publish_progress);
        publishErrorText = (TextView) publishHeader.findViewById(R.id.text_publish_error);
        LinearLayout linearHeader = new LinearLayout(this);
        linearHeader.addView(publishHeader);
        listView.addHeaderView(linearHeader);
        publishHeader.setVisibility(View.GONE);
    }

    /**
     * Tapping the search row opens keyword search in the "mine" style, with the checkin this
     * screen was launched with.
     */
    public void addSearchView() {
        searchHeader = LayoutInflater.from(this).inflate(R.layout.bm_layout_search, null);
        searchHeader.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckinClassBean classBean = getIntent().getParcelableExtra("checkin");
                startActivity(new Intent(ClassTimelineListActivity.this,
                        TimelineKeywordSearchActivity.class).putExtra(Timeline_Style_Key, TIMELINE_MINE).
                        putExtra("checkin", classBean));
            }
        });
        LinearLayout linearHeader = new LinearLayout(this);
        linearHeader.addView(searchHeader);
        listView.addHeaderView(linearHeader);
    }


    /**
     * The banner row starts as whatever the layout defines; setBannerData shows or hides its
     * container once the banner response arrives.
     */
    public void addBannerHeaderView() {
        bannerHeader = LayoutInflater.from(this).inflate(R.layout.class_banner_header,null);
        bannerContainer = (RelativeLayout) bannerHeader.findViewById(R.id.rel_banner_view);//广告位父布局
        bannerView = (BannerView) bannerHeader.findViewById(R.id.bannerView);//广告位
        bannerView.setOnSelectedListener(this);
        closeAdView = (TextFont) bannerHeader.findViewById(R.id.tv_close_ad);
        // A translucent black rounded background drawn behind the close glyph. The glyph comes
        // from the icon font, and clicks go to this activity's onClick.
        RoundBackground closeAdDrawable = new RoundBackground(0x33000000, 0x33000000);
        closeAdDrawable.setStrokeWidth(0.5f);
        closeAdView.setBackgroundDrawable(closeAdDrawable);
        closeAdView.setText(TextFont.IconFontHolder.getIcon(closeAdView.getContext(), '\u007b'));
        closeAdView.setOnClickListener(this);

        listView.addHeaderView(bannerHeader);
    }
    /**
     * Builds the pinned-post header and its adapter over classModel.topList. It is called on every
     * selection, so the earlier header is removed first to keep a single copy in the list.
     */
    public void messageHeadView(){
        if (messageHeader != null) {// 防止重复添加
            listView.removeHeaderView(messageHeader);
        }

        topMessageView = LayoutInflater.from(this).inflate(R.layout.classchat_message_top, null);//置顶布局
        messageHeader = new LinearLayout(this);
        messageHeader.addView(topMessageView);//添加置顶布局
        listView.addHeaderView(messageHeader);

        // Tapping a pinned row either opens the full pinned list or opens that post, and logs an
        // analytics event with the kindergarten id (plus the class id for a post).
        messageList = (CustomListView) topMessageView.findViewById(R.id.listMessageList);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //置顶详情页
                ClassChatListBean listBean = classModel.topList.get(position);
                // The placeholder is matched by reference, so only the model's own sentinel object
                // opens the "view all" screen.
                if (listBean == classModel.moreTopPlaceholder) {//查看更多的占位bean
                    //打开查看更多界面,传checkinid
                    Intent intentallClassList =
                            new Intent(ClassTimelineListActivity.this, ClassChatAllTopListAty.class);
                    intentallClassList.putExtra("checkinid", classModel.checkinId);
                    IntentUtils.startActivity(ClassTimelineListActivity.this, intentallClassList);
                    try {
                        JSONObject extern = new JSONObject();
                        if (classModel.classCheckin != null) {
                            extern.put("kid", classModel.classCheckin.kindergartenid);
                        }
                        UmengUtils.onEvent(ClassTimelineListActivity.this,
                                getString(R.string.event_click_all_top_moment), extern);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {//进入对应的动态
                    // Opens the pinned post through the model; the true flag is passed in the
                    // extra argument array.
                    classModel.sendComment(listBean, new Object[]{true});
                    try {
                        JSONObject extern = new JSONObject();
                        if (classModel.classCheckin != null) {
                            extern.put("kid", classModel.classCheckin.kindergartenid);
                            extern.put("classid", classModel.classCheckin.classid);
                        }
                        UmengUtils.onEvent(ClassTimelineListActivity.this,
                                getString(R.string.event_read_top_moment), extern);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The adapter shares the model's topList object, so notifyDataSetChanged picks up changes
        // the model makes to that list.
        topListAdapter = new TopListAdapter(this, classModel.topList);//适配器
        messageList.setAdapter(topListAdapter);//设置适配器
    }
    /**
     * Hides the parent of the pinned list when there are no pinned posts; messageHeadView must
     * have run first, because messageList is dereferenced.
     */
    private void updateMessageHeaderVisibility() {
        if (classModel.topList.size() > 0) {
            ((View) messageList.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) messageList.getParent()).setVisibility(View.GONE);
        }
    }

    /**********
     * other
     **********/

    @Override
    protected void setListener() {
        // The switch view and the close-ad icon both route to onClick in this activity.
        switchView.setOnClickListener(this);

        // Pull-down refresh and scroll-to-bottom load-more go to the two paging methods.
        listView.setListViewListener(new XExpandableListView.ListViewListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
    }

    /**
     * Decides load-more from the first page of a response only. A full page turns it on, and a
     * shorter page turns it off.
     */
    private void updateLoadMoreState(int listSize) {
        // The first page is pageIndex 0 in kindergarten-wide mode and 1 in class and personal
        // modes, matching the values that refreshData sets.
        int listType = (is_manager == 1 || useFallbackClass) ? 0 : 1;
        if (classModel != null && classModel.pageIndex == listType) {
            // With pageSize 20, a first page of 20 items enables load-more and one of 12 disables
            // it. Later pages leave the setting unchanged.
            listView.setLoadMoreEnable(listSize >= classModel.pageSize);
        }
    }

    /**
     * Reloads the list from the start, choosing the personal, kindergarten-wide or class path. It
     * returns quietly if processBiz has not yet created the model.
     */
    public void refreshData() {
        if (classModel == null) {
            return;
        }
        // Personal mode resets the cursor to page 1 and lastCreateTime "0" before requesting, so
        // the first response counts as a first page.
        if (timelineStyle!=TIMELINE_DEFAULT){
            classModel.pendingCount = 0;
            classModel.startPage = 1;
            classModel.pageIndex = 1;
            classModel.lastCreateTime = "0";
            requestTimelineList();
        }else {
            if (lifeHead != null) {
                lifeHead.refresh();
            }
            if (is_manager == 1 || useFallbackClass) {//班级或者幼儿园不存在的都走这逻辑
                UmengEventTracker.getInstance().kinderMode = 0;
                // The kindergarten-wide path pages by pendingCount and startPage. Resetting them
                // to 0 and 1 with pageIndex 0 restarts from the newest posts.
                classModel.pendingCount = 0;
                classModel.startPage = 1;
                classModel.pageIndex = 0;
                classModel.lastCreateTime = "0";
                classModel.requestList(false, is_manager, classModel.pageSize, classModel.pageIndex, classModel.lastCreateTime);
            } else {
                // The class path also sets listType back to 0, undoing any type a previous
                // kindergarten-wide view left behind.
                UmengEventTracker.getInstance().kinderMode = 1;
                classModel.listType = 0;
                classModel.pageIndex = 1;
                classModel.lastCreateTime = "0";
                classModel.requestClassList(true, classModel.pageSize, classModel.pageIndex, classModel.lastCreateTime);
            }
        }

    }

    /**
     * Fetches the next page with whichever path refreshData would use, without resetting the
     * cursor.
     */
    public void loadMoreData() {
        if (classModel == null) {
            return;
        }
        if (timelineStyle!=TIMELINE_DEFAULT){
            // Personal mode pages by lastCreateTime, which this method does not change.
            requestTimelineList();
        }else {
            if (is_manager == 1 || useFallbackClass) {
                UmengEventTracker.getInstance().kinderMode = 0;
                // The cursor is the listid of the last loaded post, parsed as an integer; an empty
                // list falls back to 0.
                if (classModel.chattingList != null && classModel.chattingList.size() > 0) {
                    classModel.pendingCount =
                            Integer.valueOf(classModel.chattingList.get(classModel.chattingList.size() - 1).listid);
                } else {
                    classModel.pendingCount = 0;
                }
                // startPage 2 marks a follow-up page, while pageIndex stays at 0 so later
                // responses do not count as a first page.
                classModel.startPage = 2;

                classModel.requestList(false, is_manager, classModel.pageSize, classModel.pageIndex, classModel.lastCreateTime);
            } else {
                UmengEventTracker.getInstance().kinderMode = 1;
                // The class path pages by number, so loading after page 1 requests page 2.
                classModel.pageIndex = classModel.pageIndex + 1;
                LogUtil.e("isPageAdd", "=====currpage======>" + classModel.pageIndex);
                classModel.requestClassList(false, classModel.pageSize, classModel.pageIndex, classModel.lastCreateTime);
            }

        }

    }
    /**********
     * 入口
     **********/
    @Override
    protected void processBiz() {
        
        // Registers the publish receiver through LocalBroadcastManager, so only broadcasts sent
        // through that manager in this app reach it. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        filter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
        filter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, filter);
        ViewUtils.setLoading(loadingIcon, true);
        // The model must exist before initStyleFromIntent, which writes into it and may start
        // loading.
        classModel   =  new ClassChatModel(this);
        initStyleFromIntent();
    }

    /**
     * Builds the year-and-month picker once. Its range runs from the first post's time (or now, if
     * that is unknown) up to now, and a selection opens the date search screen.
     */
    private void showDatePicker() {
        if (datePicker != null) {
            return;
        }
        Calendar selectedCalendar = Calendar.getInstance();// 当前时间

        // 控制时间范围
        Calendar startDate = Calendar.getInstance();
        // While firstTimestamp is 0 the start is also "now", so the picker offers only the current
        // month.
        if (firstTimestamp > 0) {
            startDate.setTimeInMillis(firstTimestamp);
        }

        Calendar endDate = Calendar.getInstance();
        // 时间选择器
        datePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this
        , new com.bigkoo.pickerview.listener.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // 获取选中时间,取当月第一天零点
                Calendar selectedCal = Calendar.getInstance();
                // Any day in the chosen month becomes day 1 at 00:00:00 of that month in the
                // default time zone before being sent as SELECTED_TIMESTAMP.
                selectedCal.setTime(date);
                selectedCal.set(Calendar.DAY_OF_MONTH, 1);
                selectedCal.set(Calendar.HOUR_OF_DAY, 0);
                selectedCal.set(Calendar.MINUTE, 0);
                selectedCal.set(Calendar.SECOND, 0);
                // The date search gets the same checkin extra this screen was launched with, plus
                // the first-post time for its own range.
                CheckinClassBean classBean = getIntent().getParcelableExtra("checkin");
                startActivity(new Intent(ClassTimelineListActivity.this,
                        TimelineDateSearchActivity.class).putExtra(Timeline_Style_Key, TIMELINE_MINE).
                        putExtra("checkin", classBean).
                        putExtra("SELECTED_TIMESTAMP", selectedCal.getTimeInMillis()).
                        putExtra("FIRST_TIMELINE_TIMESTAMP", firstTimestamp));
            }
        }).setDate(selectedCalendar)
                .setRangDate(startDate, endDate).setContentTextSize(20).setTextColorCenter(0xff333333)
                .setTextColorOut(0xff999999)
                .setType(new boolean[] {true, true, false, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setTextXOffset(0, 0, 0, 40, 0, -40).isCenterLabel(false)
                .setDividerColor(0xffe9e9e9)
                .setDividerType(WheelView.DividerType.FILL).build();
    }

    private String formatTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    private void initStyleFromIntent(){
        // Missing the extra means the default style, which leaves the list empty until a
        // ClassTimelineEvent arrives.
        timelineStyle = getIntent().getIntExtra(Timeline_Style_Key,TIMELINE_DEFAULT);
        // Personal mode sets up the model like class mode at page 1, using the launching intent's
        // checkin, and loads right away through refreshData.
        if (timelineStyle!=TIMELINE_DEFAULT){
            CheckinClassBean checkinClassBean = getIntent().getParcelableExtra("checkin");
            classModel.isMyCheckin = true;
            classModel.isAllPublish = false;
            classModel.listType = 0;
            classModel.pageIndex = 1;
            classModel.lastCreateTime = "0";
            classModel.classCheckin = checkinClassBean;
            if (null != classModel.classCheckin){
                classModel.checkinId = classModel.classCheckin.checkinid;
                classModel.isManager = classModel.classCheckin.is_manager;
                titleText.setText(checkinClassBean.classname + "个人动态");
            }
            // Personal mode reuses the class-list adapter, so its responses go through
            // handleTimelineFeed.
            listAdapter = new ClassChatListAdapter(this, classModel);
            listView.setAdapter(listAdapter);

            setListRefreshable(false);

            listAdapter.onListBound(listView);
            refreshData();
        }

    }
    /**
     * Applies the stored selection: sets the title, then shows the retry view on a non-zero
     * errcode or switches to the selection. Any throwable, such as from a null event, ends the
     * activity.
     */
    private void showKindergartenData() {
        try {
            // A null class means a kindergarten-wide selection, titled by the kindergarten's name.
            if (kindergartenListEvent.kindergartenClass == null) {
                titleText.setText(kindergartenListEvent.kindergarten.name);
            } else {
                titleText.setText(kindergartenListEvent.kindergartenClass.className);
            }

            if (kindergartenListEvent.errcode != 0) {
                showOnFailView();
            } else {
                showKindergartenEvent(kindergartenListEvent);
            }


        } catch (Throwable e) {
            finish();
        }
    }


    @Override
    public void onDestroy() {//退出清除内存
        // Unregisters the receiver and clears the push chat listener before releasing dialogs and
        // the banner, then calls the base class last.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(publishReceiver);
        PushMessageHandler.getInstance().setChatListener(null);
        ViewUtils.setLoading(loadingIcon, false);
        releaseDialog();
        // The banner is released and set to null here, after onPause has already stopped its loop.
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * The switch view closes the screen. The close-ad icon hides the banner container and calls
     * classModel.onPause.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_switch:
                closeActivity();
            break;
            case R.id.tv_close_ad:
                bannerContainer.setVisibility(View.GONE);
                classModel.onPause();
                break;
        }
    }

    @SuppressWarnings("unused")
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // 获取已安装的包List
        List<PackageInfo> packageInfoList;
        packageInfoList = pm.getInstalledPackages(0);
        boolean isPackageInstalled = false;
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageName != null && packageName.equals(packageInfoList.get(i).packageName)) {
                isPackageInstalled = true;
                break;
            }
        }
        return isPackageInstalled;
    }


    private void openWhatToDoWebview() {
        Intent intent = new Intent(this, WebviewAct.class);
        String url = AppUtils2.getConfig(this, "kindergarten_wahttodo");
        Map<String, String> params = new HashMap<>();
        params.put("isApp", "1");
        intent.putExtra("WebViewParm", (HashMap<String, String>) params);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        IntentUtils.startActivity(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 999 goes to the kindergarten handler in kindergarten-wide mode (is_manager is 1
        // or useFallbackClass is set); otherwise it goes to the class handler.
        if (resultCode == 999) {
            if (is_manager == 1 || useFallbackClass) {
                LogUtil.e("ClassModel"," onActivityResult is_manager  "+is_manager);

                classModel.handleActivityResult(resultCode, data);
            } else {
                LogUtil.e("ClassModel"," onActivityResult is_manager  "+is_manager);
                classModel.handleIntentResult(resultCode, data);
            }
        } else if (resultCode == 1003) {
            // 处理监控动态改变后，要处理会话列表(刷新，头像，昵称啦，未读数)
            if (data != null) {
                // For result 1003 the returned checkin is read without a null check, so callers
                // that return 1003 must include it.
                CheckinClassBean classBean = data.getParcelableExtra("checkin");
                int style = data.getIntExtra("style", 0);
                int keywordNum = data.getIntExtra("keywordNum", 0);
                String currentKid = "";
                // Style -2 only records the kindergarten id and logs; the matching by class id
                // below runs for every style.
                if (style == -2) {
                    currentKid = classBean.kindergartenid;
                    LogUtil.d("style=" + style + ",keywordNum=" + keywordNum);
                }

                // Every entry whose class id matches takes the returned name, photos, nick and
                // memo, and has its unread count cleared.
                for (int i = 0; i < classes.size(); i++) {
                    CheckinClassBean classItem = classes.get(i);
                    if (classItem.classid.equals(classBean.classid)) {
                        classItem.memo = classBean.memo;
                        classItem.nick = classBean.nick;
                        classItem.photo = classBean.photo;
                        classItem.classname = classBean.classname;
                        classItem.classphoto = classBean.classphoto;
                        classItem.unread = "0";
                        classes.set(i, classItem);
                    }
                    // Style -1 clears the unread count on every entry, not just the matching one.
                    if (style == -1) {
                        // 全部清空未读
                        classItem.unread = "0";
                    }
                }
            }

        } else if (resultCode == 1012) {// 隐藏后从监控动态的回复列表返回
            // Removes the current post when returning from a reply list after hiding it.
            removeSelfReply();
        } else if (resultCode == 5001 || requestCode == 1013) {
            refreshData();
        }

        LogUtil.i("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
    }

    /**
     * Stores the selection before applying it, so a later retry from showOnFailView can dispatch
     * it again.
     */
    public void onEvent(ClassTimelineEvent event) {
        kindergartenListEvent = event.listEvent;
        showKindergartenData();
    }

    /**
     * Delivered on the main thread, where finish is called directly.
     */
    public void onEventMainThread(FinishEvent event) {
        finish();
    }

    @Override
    public void showOnFailView() {
        ViewUtils.setLoading(loadingIcon, false);

        // The list is made visible before ViewUtils shows the failure view over the current
        // adapter.
        removeEmptyView();
        // Retry re-dispatches the last kindergarten selection, which a ClassTimelineEvent sets.
        // In personal-timeline mode it reloads through refreshData instead.
        ViewUtils.showLoadFail(listAdapter, loadFailView, new ViewUtils.LoadingRetryCallback() {
            @Override
            public void onRetry() {

                // The retry callback checks timelineStyle when the retry is tapped, not when the
                // view was shown.
                if (timelineStyle != TIMELINE_DEFAULT) {
                    refreshData();
                } else {
                    showKindergartenEvent(kindergartenListEvent);
                }
                // The spinner restarts after the reload request has been issued.
                ViewUtils.setLoading(loadingIcon, true);
            }
        });
    }

    public void onEventMainThread(RefreshClassChatEvent event) {
        LogUtil.i("RefleshClassChatListEvent", "刷新班级动态界面");
        refreshData();
    }

    /**
     * Both views must be bound; before addProcessHeader has run, this does nothing.
     */
    private void showProgressHeader() {
        if (publishProgressBar != null && publishHeader != null) {
            publishHeader.setVisibility(View.VISIBLE);
            publishProgressBar.setVisibility(View.VISIBLE);
            publishProgressBar.start();
        }

    }

    private void hideProgressHeader() {
        if (publishProgressBar != null && publishHeader != null) {
            publishProgressBar.stop();
            publishProgressBar.setVisibility(View.GONE);
            publishHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Sums up the pending publish jobs into either a "sending/paused" line with the header
     * animation, or a "failed" line with the header hidden.
     */
    private void updatePublishProgress(ArrayList<ChatdetailPublish> datas) {
        if (publishProgressText != null && publishErrorText != null) {
            // add click listener
            if (outboxClickListener == null) {
                // Made once; later calls skip this, so the listener is attached to the two row
                // parents only once.
                outboxClickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ClassTimelineListActivity.this,
                                OutBoxActivity.class));
                    }
                };
                ((ViewGroup) publishProgressText.getParent())
                        .setOnClickListener(outboxClickListener);
                ((ViewGroup) publishErrorText.getParent()).setOnClickListener(outboxClickListener);
            }

            boolean compressing =false;
            // A null list is treated as empty. An empty list has zero sends, pauses and failures,
            // so it takes the failure branch with a count of 0.
            int size = datas != null ? datas.size() : 0;

            int send = 0;
            int pause = 0;
            int fail = 0;
            // The shown progress is the highest progress among all jobs, starting from 1, so a
            // batch where every job is at 0 still reports 1.
            int progress = 1;
            for (int i = 0; i < size; i++) {
                ChatdetailPublish data = datas.get(i);

                if (data.statu == -1) {// 失败
                    fail++;
                } else if (data.statu == 1) {// 发送中
                    send++;
                    // 视频压缩中
                    compressing = data.videoStatus == 0
                            && data.isHasSendVideo
                            && data.progress <= 1;

                } else if (data.statu == 3) {// 暂停
                    pause++;
                }

                // Progress is compared across jobs of every status, including failed and paused
                // ones.
                if (progress < data.progress) {// 进度
                    progress = data.progress;
                }
            }
            LogUtil.e("countSending:" + send + "   countPause:" + pause + "   countSendfail:" + fail);
            // Any failure wins. For example, two jobs, one sending at 40 and one paused at 10,
            // give send 1, pause 1, fail 0, so the pause text shows 2 jobs and progress 40.
            if ((send > 0 || pause > 0) && fail == 0) {// 有发送和暂停，无失败
                // 正在发送

                ((ViewGroup) publishProgressText.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup) publishErrorText.getParent()).setVisibility(View.GONE);
                // Any paused job selects the pause wording over both the compressing and the
                // sending text.
                if (pause > 0) {
                    publishProgressText
                            .setText(getString(R.string.classchat_sendpause, size, progress));
                }else{

                    if(compressing){
                        publishProgressText
                                .setText(R.string.classchat_video_compress);
                    }else{
                        publishProgressText
                                .setText(getString(R.string.classchat_sending, size, progress));
                    }
                }
                showProgressHeader();
            } else {// 有发送失败
                ((ViewGroup) publishProgressText.getParent()).setVisibility(View.GONE);
                ((ViewGroup) publishErrorText.getParent()).setVisibility(View.VISIBLE);
                // The failure text shows only the number of failed jobs, not the total.
                publishErrorText.setText(getString(R.string.classchat_sendfail, fail));
                hideProgressHeader();
            }
            LogUtil.i(String.format("isTarget=%s,sending=%s,pause=%s,fail=%s,progress=%s", "",
                    send, pause, fail, progress));
        }

    }

    /**
     * Handles feed responses from class and personal modes. In order, it feeds the live-stream
     * header, sets load-more from the page size, hands the data to the model, starts the unread
     * check, and falls back to the retry view when offline.
     */
    private void handleTimelineFeed(TimelineFeedParseBean info) {
        updateFeedInfo(info);
        // A null response counts as an empty page, which turns load-more off on a first page.
        updateLoadMoreState((info != null) ? ClickGuard.size(info.main) : 0);

        // The model fills the list; the adapter count is logged only after this call returns.
        classModel.handleFeedToList(info, listView);
        LogUtil.e("classchatlist", "adapter count " + listAdapter.getGroupCount());
        refreshUnreadMsg(kindergartenListEvent);

        // Even after a response, going offline shows the retry view on top of the list.
        boolean isOnLine = NetworkUtil.isConnected(this);
        if (!isOnLine) {
            showOnFailView();
        }
    }

    /**
     * Passes the feed's encoding type and live-program fields on to the live-stream header. A null
     * feed is skipped, and the holder exists only after addLifeHeadView.
     */
    private void updateFeedInfo(TimelineFeedParseBean feedParseBean) {
        if (feedParseBean != null) {
            LiveStreamLauncher.setEncodeCodeType(feedParseBean.coding);
            ShareResultEvent event =
                    new ShareResultEvent(2, feedParseBean.isDisplay,
                            feedParseBean.programmeListPageUrl, feedParseBean.appointmentPageUrl,
                            feedParseBean.programme);
            if (liveStreamHolder != null) {
                liveStreamHolder.bindStream(event);
            }
        }
    }

    /**
     * Same flow as handleTimelineFeed for kindergarten-wide responses, minus the live-stream
     * update, with useFallbackClass passed so the model knows which mode the list is in.
     */
    private void handleTimelineListV2(TimelineListV2ParseBean info) {
        updateLoadMoreState((info != null) ? ClickGuard.size(info.main) : 0);

        classModel.handleListToView(info, listView,useFallbackClass);

        refreshUnreadMsg(kindergartenListEvent);
        boolean isOnLine = NetworkUtil.isConnected(this);
        if (!isOnLine) {
            showOnFailView();
        }
    }

    /**
     * Only stops the loading spinner; no empty-state view is added here.
     */
    @Override
    public void setEmptyView() {
        LogUtil.e("EmptyView", " setEmptyView ----->1");
        ViewUtils.setLoading(loadingIcon, false);
        LogUtil.e("EmptyView", " setEmptyView ----->2");
    }

    /**
     * Shows the banner row when the response succeeded with at least one banner, scales the banner
     * to the screen width, and maps each banner into an Ads item for the adapter. Any other
     * response hides the row.
     */
    @Override
    public void setBannerData(TeacherBannersParseBean parseBean) {
        if (parseBean != null && 0 == parseBean.errcode && parseBean.banner != null
                && !parseBean.banner.isEmpty()) {
            bannerContainer.setVisibility(View.VISIBLE);
            int width = parseBean.width;
            int height = parseBean.height;
            bannerWidth = parseBean.width;
            bannerHeight = parseBean.height;
            // 调整广告banner的宽高
            if (width > 0 && height > 0) {
                // The height keeps the server's aspect ratio: a 750 x 300 banner on a
                // 1080-pixel-wide screen gets 1080 * 300 / 750 = 432 pixels. The multiply comes
                // before the divide, so integer division loses little.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;
                ViewGroup.LayoutParams p = bannerView.getLayoutParams();
                p.width = screenWidth;
                p.height = screenWidth * height / width;
                bannerView.setLayoutParams(p);
            }
            // 转换数据
            final List<CommunityParseBean.Ads> adList = new ArrayList<>();
            // Field names differ between the two beans: cover becomes pic and ad_id becomes id;
            // the order of the server list is kept.
            for (TeacherBannersParseBean.BannerBean banneer : parseBean.banner) {
                CommunityParseBean.Ads ad = new CommunityParseBean.Ads();
                ad.url = banneer.url;
                ad.width = banneer.width;
                ad.height = banneer.height;
                ad.pic = banneer.cover;
                ad.id = banneer.ad_id;
                adList.add(ad);
            }

            // On click, the ad's id is reported to the model, the tracking map is filled, and the
            // ad's link is opened. The map is sent later, in onResume.
            View.OnClickListener onItemClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = 0;
                    // The adapter stores each ad on its item view under the img_item tag; this
                    // handler reads it back from there.
                    CommunityParseBean.Ads ads = (CommunityParseBean.Ads) v.getTag(R.id.img_item);
                    classModel.requestTimeline(String.valueOf(ads.id));
                    adParams.put("start_time", TimeTracker.now() + "");
                    adParams.put("ad_action", "1");//广告行为
                    adParams.put("ad_id", ads.id + "");//广告id
                    adParams.put("ad_size", ads.width + "*" + ads.height);//广告尺寸*
                    adParams.put("ad_position", "0");//广告位置
                    adParams.put("ad_source", "0");//广告商
                    adParams.put("ad_type", "1");//广告类型
                    adParams.put("ad_url", ads.url);//广告url

                    // The 1-based sort position comes from the ad's index in adList; if none
                    // matches, position stays 0 and the sort becomes "1".
                    for (int i = 0; i < adList.size(); i++) {
                        if (ads.equals(adList.get(i))) {
                            position = i;
                            break;
                        }
                    }
                    adParams.put("ad_sort", String.valueOf(position + 1));
                    IntentUtils.openLink(ClassTimelineListActivity.this, ads.url);
                }
            };
            AdsBannerAdapter adapter =
                    new AdsBannerAdapter(ClassTimelineListActivity.this, adList, 0, onItemClickListener);
            bannerView.setAdapter(adapter);

        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reports pending ad statistics before restarting the banner loop. bannerView is dereferenced
     * without a check, so this relies on onDestroy not having run.
     */
    @Override
    protected void onResume() {
        if (classModel != null) {
            classModel.reportStatistics(adParams);
        }
        if (bannerView.needLoop()) {//判断是否需要轮询
            bannerView.startLoop();
        }
        super.onResume();
    }

    /**
     * Stops the banner loop while the screen is in the background; onResume restarts it.
     */
    @Override
    protected void onPause() {
        if (bannerView.needLoop()) {//判断是否需要轮询
            bannerView.stopLoop();
        }
        super.onPause();
    }

    /**
     * Only forces the list visible; any throwable from the view call is logged and swallowed.
     */
    @Override
    public void removeEmptyView() {
        try {
            listView.setVisibility(View.VISIBLE);

        } catch (Throwable e) {
            LogUtil.e("e" + e.getMessage());
        }
    }

    /**
     * 刷新未读消息
     */
    private void refreshUnreadMsg(KindergartenListEvent event) {
        // Does nothing until a selection event has been stored; otherwise asks the shared
        // KindergartenDataManager to run its unread check for that selection.
        if (event == null) {
            return;
        }
        LogUtil.e(" KindergartenHelper.getInstance().refreshUnreadMsg(kindergartenListEvent, 0");
        KindergartenDataManager.getInstance().startUnreadCheck(event, "0");
    }
    /**
     * 问候栏
     */
    public void addLifeHeadView(Object o) {
        // The first call creates the greeting header, adds it after the existing headers, attaches
        // the live-stream holder to it and loads the unread count. Later calls only give it new
        // data.
        if (lifeHeadRoot == null) {//第一次添加
            lifeHead = new LifeHeadView(this, o);
            lifeHeadRoot = lifeHead.getView();
            listView.addHeaderView(lifeHeadRoot);
            createHeaderFragment(lifeHeadRoot);
            loadUnreadCount();
        } else {
            lifeHead.setData(o);
        }
        // Runs on every call, so the pinned-post header is rebuilt and re-added after the greeting
        // header each time the selection changes.
        messageHeadView();
    }

    /**
     * 加载直播头部的widget
     *
     * @param root
     */
    private void createHeaderFragment(View root) {
        // Guarded so the holder is created only once, even if the header root were passed again.
        if (liveStreamHolder == null) {
            liveStreamHolder = new LiveStreamHolder(root);
        }
    }

    /**
     * New chat messages trigger a fresh count, which updates the greeting header's badge.
     */
    public void onEvent(ChatNewMessageEvent event) {
        loadUnreadCount();
    }

    private void loadUnreadCount() {
        // A new task object each time, since a single AsyncTask instance can only be executed
        // once.
        new UnreadCountTask(this).execute();

    }

    /**
     * Banner selections that carry an Ads item are passed to AdRouter; any other object is
     * ignored.
     */
    @Override
    public void onSelected(int pos, Object obj) {
        if (obj != null && obj instanceof CommunityParseBean.Ads) {
            CommunityParseBean.Ads ads = (CommunityParseBean.Ads) obj;
            AdRouter.route(this, ads);
        }
    }

    /**
     * 请求个人动态列表
     */
    public void requestTimelineList() {
        // Loads one page of the personal timeline, using the model's checkin id, lastCreateTime
        // cursor and page size.
        if (classModel == null) {
            return;
        }
        boolean isMine = timelineStyle == TIMELINE_MINE;
        String checkinId = classModel.checkinId;
        String lastCreateTime = classModel.lastCreateTime;
        int pageSize = classModel.pageSize;
        RequestParams params = new RequestParams(false).put("checkinid", checkinId).put("lasttime", lastCreateTime)
                .put("pagesize", Integer.valueOf(pageSize));
        // TIMELINE_MINE uses the "mine" URL; any other non-default style uses the "him" URL.
        int urlRes = isMine ? R.string.teacher_timeline_mine : R.string.teacher_timeline_him;
        HttpManager.getInstance().request(urlRes, params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String result) {
                listViewReset();
                TeacherTimelineMineParseBean bean = GsonUtil.fromJson(result, TeacherTimelineMineParseBean.class);
                if (bean != null && bean.isSuccess()) {
                    // Only a positive first date replaces firstTimestamp, so an earlier value
                    // survives responses that omit it.
                    if (bean.firstDate > 0L) {
                        firstTimestamp = bean.firstDate;
                    }
                    // Reuses the class feed handler, so personal pages go through the same
                    // load-more and list-filling steps.
                    responseClassTimeLineList(bean.getTimelineFeedBean());
                } else {
                    showRetryView();
                }
                // Called after both success and failure, so the month picker becomes available
                // whichever way the first request ends.
                showDatePicker();
            }

            @Override
            public void onFailure(int code, Throwable e) {
                listViewReset();
                showRetryView();
                showDatePicker();
            }

            // Shows the failure view over the list; its retry restarts the spinner and reloads
            // from the first page through refreshData.
            private void showRetryView() {
                ViewUtils.setLoading(loadingIcon, false);
                removeEmptyView();
                ViewUtils.showLoadFail(listAdapter, loadFailView, new ViewUtils.LoadingRetryCallback() {
                    @Override
                    public void onRetry() {
                        ViewUtils.setLoading(loadingIcon, true);
                        refreshData();
                    }
                });
            }
        });
    }

    /**
     * No-op implementation of the contract's generic refresh.
     */
    @Override
    public void refresh(Object... vals) {

    }

    /**
     * Reports success only by whether a header bean was supplied; the success flag argument is not
     * used.
     */
    @Override
    public boolean setTimelineHomeHeader(KindergartenStyleBean parseBean, boolean isSucess) {
        return parseBean != null;
    }

    /**
     * 获取消息未读总数
     */
    private class UnreadCountTask extends AsyncTask<String, Integer, Integer> {

        private Context context;

        public UnreadCountTask(Context context) {
            this.context = context;
        }

        /**
         * Counts unread class messages for the stored openid off the main thread. A cancelled task
         * returns -1, which the UI step skips.
         */
        @Override
        protected Integer doInBackground(String... params) {
            if (isCancelled()) {
                return -1;
            }
            String openid = SharedPrefs.getString("openid", "");
            int count = PublicMessageCache.getInstance().countUnreadClassMessages(openid);
            LogUtil.i("班级消息未读消息数count=" + count);
            return count;
        }

        /**
         * Runs on the main thread, where the greeting header's view may be updated.
         */
        @Override
        protected void onPostExecute(Integer result) {
            showUnreadCount(result);
        }

        protected void showUnreadCount(Integer result) {
            if (result == -1) {
                return;
            }
            if (lifeHead != null) {
                // A positive count shows the formatted badge text; zero hides the badge; nothing
                // happens if the greeting header has not been created yet.
                if (result > 0) {//未读
                    lifeHead.newMsgView.
                            setText(getResources().getString(R.string.classhome_new_message_num, result));
                    lifeHead.newMsgView.setVisibility(View.VISIBLE);
                } else {
                    lifeHead.newMsgView.setVisibility(View.GONE);
                }
            }
        }
    }
}
