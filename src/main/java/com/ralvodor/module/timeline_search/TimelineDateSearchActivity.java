/*
 * Shows one teacher's own timeline posts for a chosen month, with the same list, menu and dialog
 * handling used for class and kindergarten feeds. processBiz creates the ClassChatModel presenter,
 * reads the selected and earliest timestamps from the intent, and loadCheckinFromIntent binds a
 * ClassChatListAdapter before calling refreshData. Because requestMode starts as TIMELINE_MINE,
 * refresh and load-more go to requestTimelineList, which requests a page from the server and hands
 * the parsed feed through responseClassTimeLineList and showFeed to the presenter. The presenter
 * holds the shared paging state (pageIndex, lastCreateTime, listType, currentListBean) and calls
 * back into the TimelineContract.ClassHomeView methods here for menus, toasts, errors and list
 * refreshes. The month picker is built only after the first server response, and choosing a month
 * resets paging and reloads.
 */
package com.ralvodor.module.timeline_search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CheckinKindergarten;
import com.ralvodor.event.ClassTimelineEvent;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.event.KindergartenExpandEvent;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.fragment.classchat.TimelineContract;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.Info;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TeacherTimelineMineParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.adapter.TopListAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.viewopt.ClassChatAdapter;
import com.ralvodor.viewopt.ClassChatListAdapter;
import com.ralvodor.viewopt.ExpandableListAdapterBase;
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

import org.json.JSONException;
import org.json.JSONObject;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

public class TimelineDateSearchActivity extends FrameBaseActivity implements TimelineContract.ClassHomeView {

    /**
     * Request modes; any mode other than TIMELINE_DEFAULT sends both refreshData and loadMoreData
     * straight to requestTimelineList, skipping the class and kindergarten branches.
     */
    public static final int TIMELINE_DEFAULT = 0;
    public static final int TIMELINE_HIM = 1;
    public static final int TIMELINE_MINE = 2;
    /**
     * Starts as TIMELINE_MINE and is not reassigned here, so the date-filtered own-timeline
     * request drives loading.
     */
    private int requestMode = TIMELINE_MINE;
    public static final String Timeline_Style_Key = "Timeline_Style_Key";
    /**
     * Last kindergarten event received through onEvent(ClassTimelineEvent); the retry in
     * showOnFailView re-applies it when it is not null.
     */
    public KindergartenListEvent kindergartenListEvent = null;
    public ArrayList<CheckinClassBean> classes = new ArrayList<>();
    public List<CheckinKindergarten> kindergartens = new ArrayList<>();
    /**
     * Read together with fromKindergarten: either flag selects the whole-kindergarten path in
     * refreshData, loadMoreData and updateLoadState, where paging counts from page 0 instead of 1.
     */
    public int is_manager = 0;
    /**
     * Created in processBiz; until then refreshData, loadMoreData and requestTimelineList return
     * without doing anything.
     */
    ClassChatModel presenter;
    TopListAdapter classAdapter;
    ExpandableListAdapterBase adapter;
    /**
     * Built once by showDatePicker after the first timeline response; until then tapping the right
     * icon does nothing.
     */
    private TimePickerView datePicker;
    /**
     * Earliest month the picker allows; comes from the intent extra, then from the server's
     * firstDate when that is positive. At 0 the picker range starts at the current time.
     */
    private long firstTimestamp;
    /**
     * Start of the selected month in epoch milliseconds; sent as searchDate only when greater than
     * 0.
     */
    private long searchTimestamp;
    private TextView titleView;
    private TextView leftTextView;
    private ImageView rightIcon;

    View switchView;
    private XExpandableListView listView;

    private ImageView loadingView;
    private View failView;
    private View headerView;
    private View footerView;

    /**
     * Dialogs registered through addDialog so that releaseDialog can dismiss them in onDestroy;
     * null until the first registration.
     */
    protected ArrayList<Dialog> dialogs;

    private ListDialog replyMenu;
    private ListDialog deleteMenu;
    /**
     * Entries of the reply menu; the delete entry is added or removed before each show depending
     * on who wrote the reply.
     */
    private ArrayList<String> replyMenuItems;
    private ListDialog managerMenu;
    private ListDialog extraMenu;
    /**
     * Rebuilt on every showManagerMenu call; the click listener maps the clicked position back
     * into this list to find the item label.
     */
    private ArrayList<String> managerMenuItems;
    private ArrayList<String> pendingItems;
    private AlertDialog deleteDialog;
    private AlertDialog hideDialog;
    /**
     * Teachers of the current post's class, parsed by loadTeachers; call menu entries and
     * callTeacher both index into this list.
     */
    private ArrayList<Info> teacherInfos;

    /**
     * True when a kindergarten event arrived without a chosen class, so the screen shows a
     * kindergarten-wide or first-class overview.
     */
    private boolean fromKindergarten = false;

    /**
     * Toggles the group at the event's position: an expanded group collapses and a collapsed one
     * expands.
     */
    public void onEvent(KindergartenExpandEvent event) {
        int pos = event.getPosition();
        if (listView.isGroupExpanded(pos)) {
            listView.collapseGroup(pos);
        } else {
            listView.expandGroup(pos);
        }
    }

    /**
     * Switches to the single-class list: resets paging to page 1 with lastCreateTime "0", binds a
     * fresh ClassChatListAdapter and requests the first class page before calling
     * presenter.release.
     */
    private void showClassSelection(Kindergarten.KindergartenClass kindergarten) {
        UmengEventTracker.getInstance().kinderMode = 1;
        is_manager = 0;
        presenter.isAllPublish = false;
        presenter.listType = 0;
        presenter.pageIndex = 1;
        presenter.lastCreateTime = "0";
        // When the class has no checkin info, checkinId and isManager keep the values left by the
        // previous mode.
        presenter.classCheckin = kindergarten.checkinInfo;
        if (presenter.classCheckin != null) {
            presenter.checkinId = presenter.classCheckin.checkinid;
            presenter.isManager = presenter.classCheckin.is_manager;
        }
        // A new adapter is created on each switch so it is built against the presenter state just
        // reset above.
        adapter = new ClassChatListAdapter(this, presenter);
        listView.setAdapter(adapter);
        setRefreshing(false);
        adapter.onListBound(listView);
        presenter.requestClassList(true, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        presenter.release();
        titleView.setText(kindergarten.className);
    }

    /**
     * Switches to the kindergarten-wide list: listType -1, paging from page 0, and a new
     * CheckinClassBean carrying only the kindergarten id (taken from kindergarten.type) and name.
     */
    private void showKindergartenOverview(Kindergarten kindergarten) {
        if (kindergarten == null) {
            return;
        }
        UmengEventTracker.getInstance().kinderMode = 0;
        presenter.isAllPublish = true;
        presenter.listType = -1;
        presenter.pendingCount = 0;
        presenter.startPage = 1;
        presenter.pageIndex = 0;
        presenter.lastCreateTime = "0";
        presenter.classCheckin = new CheckinClassBean();
        presenter.classCheckin.kindergartenid = String.valueOf(kindergarten.type);
        presenter.classCheckin.kindergartenname = kindergarten.name;
        if (presenter.classCheckin != null) {
            presenter.checkinId = presenter.classCheckin.checkinid;
            presenter.isManager = presenter.classCheckin.is_manager;
        }
        // ClassChatAdapter renders the overview list, as opposed to the ClassChatListAdapter used
        // for a single class.
        adapter = new ClassChatAdapter(this, presenter);
        listView.setAdapter(adapter);
        setRefreshing(false);
        adapter.onListBound(listView);
        presenter.requestList(true, is_manager, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        titleView.setText(kindergarten.name);
    }

    /**
     * Same overview setup as showKindergartenOverview, but keeps the class's own checkin info and
     * titles the screen with the kindergarten name.
     */
    private void showClassOverview(Kindergarten.KindergartenClass kindergartenClass) {
        if (kindergartenClass == null) {
            return;
        }
        UmengEventTracker.getInstance().kinderMode = 0;
        presenter.isAllPublish = true;
        presenter.listType = -1;
        presenter.pendingCount = 0;
        presenter.startPage = 1;
        presenter.pageIndex = 0;
        presenter.lastCreateTime = "0";
        presenter.classCheckin = kindergartenClass.checkinInfo;
        if (presenter.classCheckin != null) {
            presenter.checkinId = presenter.classCheckin.checkinid;
            presenter.isManager = presenter.classCheckin.is_manager;
        }
        adapter = new ClassChatAdapter(this, presenter);
        listView.setAdapter(adapter);
        setRefreshing(false);
        adapter.onListBound(listView);
        presenter.requestList(true, is_manager, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        titleView.setText(kindergartenClass.kindergarten.name);
    }

    /**
     * Picks the list mode for a kindergarten event. With a class in the event it goes to
     * showClassSelection; without one it prefers the first teaching class, then the first class,
     * and otherwise falls back to the whole kindergarten.
     */
    private void applyKindergartenEvent(KindergartenListEvent event) {
        fromKindergarten = false;
        Kindergarten kindergarten = event.kindergarten;
        Kindergarten.KindergartenClass kindergartenClass = event.kindergartenClass;
        if (kindergartenClass == null) {
            is_manager = 0;
            // Example: teachClasses empty and classes holding A and B selects A, so
            // showClassOverview(A) runs with fromKindergarten true.
            if (kindergarten.teachClasses == null || kindergarten.teachClasses.size() == 0) {
                if (kindergarten.classes != null && !kindergarten.classes.isEmpty()) {
                    kindergartenClass = kindergarten.classes.get(0);
                }
            } else {
                kindergartenClass = kindergarten.teachClasses.get(0);
            }
            // Set before the show call so the refresh and load-more paths that follow take the
            // page-0 branch.
            fromKindergarten = true;
            if (kindergartenClass == null) {
                showKindergartenOverview(kindergarten);
            } else {
                showClassOverview(kindergartenClass);
            }
            UmengEventTracker.getInstance().trackKinderClass(this, 2);
        } else {
            is_manager = 1;
            showClassSelection(event.kindergartenClass);
        }
    }

    @Override
    public void responseError(final BaseBean basisBean) {
        // Only with a network connection and a non-null bean is the server's errcode and errmsg
        // passed to the shared error handler; offline or with no bean the retry view is shown.
        if (NetworkUtil.isNetworkAvailable(this) && basisBean != null) {
            LogUtil.logError("responseError", "=====basisBean" + basisBean.toString());
            HttpErrorHandler.handleError(this, basisBean.errcode, basisBean.errmsg);
        } else {
            showOnFailView();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter can be null only before loadCheckinFromIntent binds one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The top list adapter is refreshed only when it is set and the screen is in plain class
        // mode, not in kindergarten or manager mode.
        if (classAdapter != null && is_manager != 1 && !fromKindergarten) {
            LogUtil.logError("selectClassData", " classHomePresent.topList.size();-->" + presenter.topList.size());
            classAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only toggles the list's arrow indicator; each place that binds a new adapter passes false.
     */
    private void setRefreshing(boolean arrowVisible) {
        if (listView != null) {
            listView.setArrowVisible(arrowVisible);
        }
    }

    @Override
    public void toastError(int type) {
        // Codes 3, 2 and 1 select network, graduated-class and like-failure messages; any other
        // code shows nothing.
        switch (type) {
            case 3:
                ToastUtils.showErrorToast(R.string.check_net_error);
                break;
            case 2:
                ToastUtils.showErrorToast("班级已毕业");
                break;
            case 1:
                ToastUtils.showToast(R.string.classchat_like_fail);
                break;
        }
    }

    @Override
    public void responseLikeData(TimelineLikeParseBean bean) {
        // A zero delta shows nothing; a delta of 5 shows "+5 " followed by the points text.
        if (0 != bean.delta) {
            String remind = "+" + bean.delta + " " + getString(R.string.beiliao_point_text1);
            ToastUtils.showToast(remind);
        }
    }

    @Override
    public void responseSyncTimelineWeb(BaseBean baseBean) {
        // A null bean counts as errcode -1, which matches neither branch, so nothing changes on
        // screen.
        int errcode = baseBean != null ? baseBean.errcode : -1;
        // On success the current post is marked synced; list types 10 and 11 get the "added" tip
        // and others the "synced" tip.
        if (errcode == 0) {
            if (presenter.currentListBean != null) {
                presenter.currentListBean.setSync(1);
            }
            notifyDataSetChanged();
            ToastUtils.showTip(getString((presenter.listType == 10 || presenter.listType == 11) ? R.string.webAddSuccess : R.string.webSyncSuccess));
        } else if (errcode == 5134) {
            DialogUtils.showConfirmDialog(TimelineDateSearchActivity.this, getString(R.string.sync_limit), "", 0, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSyncWeb();
                }
            }, getString(R.string.dialogutil_btn_cancel), getString(R.string.sync_remove), Gravity.AXIS_PULL_AFTER);
        }
    }

    /**
     * Builds the web address from the configured host, the kindergarten id, and the stored openid,
     * access token and app version; listType 10 uses the recipes path, any other value the
     * timeline path.
     */
    private void openSyncWeb() {
        // Without a classCheckin there is no kindergarten id for the address, so nothing opens.
        if (presenter.classCheckin == null) {
            return;
        }
        String host = AppUtils2.getStringValue(this, "kinder_host");
        String openid = SharedPrefs.getString("openid", "");
        String token = SharedPrefs.getString("accesstoken", "");
        String version = AppUtils2.getVersionName(this);
        String url;
        if (presenter.listType == 10)
            url = String.format("%s/web/recipes/%s?openid=%s&token=%s&version=%s&remove=1", host, presenter.classCheckin.kindergartenid, openid, token, version);
        else
            url = String.format("%s/web/timeline/%s?openid=%s&token=%s&version=%s&remove=1", host, presenter.classCheckin.kindergartenid, openid, token, version);
        AppUtils.openWebViewHideBar(this, url, true);

    }

    @Override
    public void responseSyncWebCancelSuccess(BaseBean bean) {
        showSyncCancelled(bean);
    }

    private void showSyncCancelled(BaseBean baseBean) {
        if (baseBean != null) {
            int errorCode = baseBean.errcode;
        }
        if (baseBean != null) {
            String msg = baseBean.errmsg;
        }
        // Clears the sync flag on the post the action was taken on, then refreshes and picks the
        // tip text by listType in the same way as the sync response.
        if (presenter.currentListBean != null) {
            presenter.currentListBean.setSync(0);
        }
        notifyDataSetChanged();
        ToastUtils.showTip(getString((presenter.listType == 10 || presenter.listType == 11) ? R.string.webDelSuccess : R.string.webSyncCancelSuccess));
    }

    @Override
    public void responseTimelineReView() {
        String tip = null;
        int status = 0;
        try {
            // A missing or non-numeric status leaves 0, for which no message is picked and tip
            // stays null.
            status = Integer.parseInt(presenter.currentListBean.data.status);
        } catch (Exception ex) {
        }
        // In listType -2 the post is removed whatever its status, and the status only picks the
        // tip. In listType -1 only status 2 removes it; for example status 1 keeps the post and
        // shows the hide-cancelled tip.
        if (presenter.listType == -2) {
            removeCurrentTimeline();
            if (status == 2) {
                tip = getString(R.string.chatdetail_tip3);
            } else if (status == 1) {
                tip = getString(R.string.classchat_yihulve);
            } else if (status == 3) {
                tip = getString(R.string.chatdetail_tip4);
            }
        } else if (presenter.listType == -1) {
            if (status == 2) {
                tip = getString(R.string.chatdetail_tip3);
                removeCurrentTimeline();
            } else if (status == 1) {
                tip = getString(R.string.chatdetail_tip_yincangcancel);
            } else if (status == 3) {
                tip = getString(R.string.chatdetail_tip4);
            }
        }
        ToastUtils.showTip(tip);
    }

    /**
     * Removes the post the last action targeted from the presenter's list and redraws; with no
     * current post it only redraws.
     */
    private void removeCurrentTimeline() {
        if (presenter.currentListBean != null) {
            presenter.chattingList.remove(presenter.currentListBean);
        }
        notifyDataSetChanged();
    }

    @Override
    public void responseClassTimelineStyle(TimelineListV2ParseBean baseBean) {
        showTimelineList(baseBean);
    }

    /**
     * Builds the reply, open-link and delete menu once, then on each show keeps the delete entry
     * only when the reply's memberid equals the stored openid.
     */
    @Override
    public void showDeleteReplyMenuWeb() {
        final String delete = getString(R.string.pop_shanchu);
        if (replyMenu == null) {
            replyMenu = new ListDialog(this);
            replyMenuItems = new ArrayList<>(3);
            replyMenuItems.add(getString(com.ralvodor.wallet.R.string.reply));
            replyMenuItems.add(getString(com.ralvodor.wallet.R.string.webview_openurl));
            replyMenuItems.add(delete);
            replyMenu.setItems(replyMenuItems);
            replyMenu.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0: // Reply
                            // Uses the reply and timeline item the presenter stored before calling
                            // this menu, and the checkin id of the current mode.
                            presenter.sendReply(presenter.currentReply.replyid, presenter.checkinId, presenter.currentReply.nick, presenter.replyItem.timelineid, presenter.currentReply);
                            break;
                        case 1: // Open link
                            IntentUtils.openLink(TimelineDateSearchActivity.this, presenter.contentText);
                            break;
                        case 2: // Delete Reply
                            if (presenter.currentReply != null) {
                                presenter.requestReply(presenter.currentReply.checkinid, presenter.currentReply.replyid);
                            }
                            break;
                    }
                }
            });
            addDialog(replyMenu);
        }
        // currentReply has to be set before this runs, since its memberid is read without a null
        // check.
        if (SharedPrefs.getString("openid", "").equals(presenter.currentReply.memberid)) {
            if (!replyMenuItems.contains(delete)) {
                // The delete entry is appended last, so when present it stays at position 2, which
                // the listener maps to reply deletion.
                replyMenuItems.add(delete);
            }
        } else {
            if (replyMenuItems.contains(delete)) {
                replyMenuItems.remove(delete);
            }
        }
        replyMenu.show();
    }

    @Override
    public void showDeleteReplyMenu() {
        // The single-entry menu is created once and reused; position 0 is the only item and
        // deletes the stored reply.
        if (deleteMenu == null) {
            deleteMenu = new ListDialog(this);
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(com.ralvodor.wallet.R.string.delete));
            deleteMenu.setItems(items);
            deleteMenu.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0: // Delete Reply
                            presenter.requestReply(presenter.currentReply.checkinid, presenter.currentReply.replyid);
                    }
                }
            });
            addDialog(deleteMenu);
        }
        deleteMenu.show();
    }

    @Override
    public void addDialog(Dialog dialog) {
        // Null dialogs are ignored and a dialog already in the list is not added twice.
        if (dialog != null) {
            if (dialogs == null) {
                dialogs = new ArrayList<Dialog>();
            }
            if (!dialogs.contains(dialog)) {
                dialogs.add(dialog);
            }
        }
    }

    @Override
    public void releaseDialog() {
        // Dismisses only dialogs that are still showing, then drops the list; a later addDialog
        // call starts a new one.
        if (dialogs != null && dialogs.size() > 0) {
            int len = dialogs.size();
            Dialog dialog;
            for (int i = 0; i < len; i++) {
                dialog = dialogs.get(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
            dialogs = null;
        }
    }

    @Override
    public void clickToReplyItem(Intent intent) {
        intent.setClass(TimelineDateSearchActivity.this, QuickReplyActivity.class);
        // Request code 888; the reply screen's result comes back through onActivityResult, which
        // dispatches on the result code.
        startActivityForResult(intent, 888);
    }

    @Override
    public void jumpToClassChatDetail(Intent intent) {
        intent.setClass(TimelineDateSearchActivity.this, ClassChatDetailActivity.class);
        // Uses the same request code 888 as the quick-reply screen.
        IntentUtils.startForResult(TimelineDateSearchActivity.this, intent, 888);
    }

    @Override
    public void jumpToUserData(Intent intent) {
        IntentHelper.startWithIntent(TimelineDateSearchActivity.this, intent);
        IntentUtils.start(TimelineDateSearchActivity.this, intent);
    }

    /** 重置状态 */
    @Override
    public void listViewReset() {
        // Stops both the refresh and load-more indicators and hides the spinner; both request
        // callbacks call this before handling the response.
        listView.stopRefresh();
        listView.stopLoadMore();
        ViewUtils.setVisible(loadingView, false);
    }

    @Override
    public void showManagerMenu() {
        // The menu and its listener are created once; later calls only clear the item list and
        // rebuild it below.
        if (managerMenu == null) {
            managerMenuItems = new ArrayList<String>();
            managerMenu = new ListDialog(TimelineDateSearchActivity.this);
            managerMenu.setItems(managerMenuItems);
            managerMenu.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Values are read when the item is clicked, so they reflect the post the menu
                    // was opened for; classCheckin and currentListBean must both be set. The id
                    // passed on as checkinId is the kindergarten id.
                    final String checkinId = presenter.classCheckin.kindergartenid;
                    final String timelineId = presenter.currentListBean.data.timelineid;
                    boolean hasSync = presenter.currentListBean.hasSync();
                    switch (position) {
                        case -1: // 取消
                            break;
                        // Delete asks for confirmation first and then sends status 2 through
                        // hideTimeline.
                        case 0: // 删除
                            deleteDialog = DialogUtils.showConfirmDialog(TimelineDateSearchActivity.this, getString(R.string.home_manage_del_dongtai), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                    hideTimeline(checkinId, timelineId, 2);
                                }
                            }, null);
                            // The analytics event carrying the kindergarten id is sent only in
                            // listType -2, and the same rule holds for the call, hide and ignore
                            // items below.
                            if (presenter.listType == -2) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("kid", checkinId);
                                    UmengUtils.onEvent(TimelineDateSearchActivity.this, getString(R.string.event_info_monitor_delete_moment), json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            // The middle entries vary in number, so the item is recognised by its
                            // label text. Example: two teachers in listType -2 give delete, call
                            // A, call B, hide, ignore; clicking position 2 reaches callTeacher(1),
                            // teacher B.
                            String item = managerMenuItems.get(position);
                            if (item.startsWith("打电话")) {
                                callTeacher(position - 1);
                                if (presenter.listType == -2) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("kid", checkinId);
                                        UmengUtils.onEvent(TimelineDateSearchActivity.this, getString(R.string.event_info_monitor_call_teacher_click), json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (item.contains("隐藏")) {
                                int status = 0;
                                try {
                                    status = Integer.parseInt(presenter.currentListBean.data.status);
                                } catch (Exception ex) {
                                }
                                // Toggles between statuses 1 and 3: status 1 becomes 3 and
                                // anything else, including an unparsable status read as 0, becomes
                                // 1; the confirm text is chosen by the same test.
                                final int currentStatus = status == 1 ? 3 : 1;
                                final String toast = status == 1 ? getString(R.string.home_manage_hide_dongtai) : getString(R.string.home_manage_hide_dongtai_cancel);
                                hideDialog = DialogUtils.showConfirmDialog(TimelineDateSearchActivity.this, toast, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideDialog.dismiss();
                                        hideTimeline(checkinId, timelineId, currentStatus);
                                    }
                                }, null);
                                if (presenter.listType == -2) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("kid", checkinId);
                                        UmengUtils.onEvent(TimelineDateSearchActivity.this, getString(R.string.event_info_monitor_hide_click), json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (TextUtils.equals("忽略", item)) {
                                ignoreTimeline(hasSync, checkinId, timelineId);
                                if (presenter.listType == -2) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("kid", checkinId);
                                        UmengUtils.onEvent(TimelineDateSearchActivity.this, getString(R.string.event_info_monitor_ignore_click), json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    }
                }
            });
            addDialog(managerMenu);
        } else {
            managerMenuItems.clear();
        }
        // A post whose status is "3" gets the cancel-hide label, any other status or a missing
        // post gets the hide label.
        String hideText = "";
        if (presenter.currentListBean != null && presenter.currentListBean.data != null && "3".equals(presenter.currentListBean.data.status)) {
            hideText = getString(R.string.cls_hide_cancel);
        } else {
            hideText = getString(R.string.cls_hide);
        }
        // Teachers must be loaded before the call entries are added. This line needs
        // currentListBean and its data to be non-null.
        loadTeachers(presenter.currentListBean.data.classid);
        // Order matters: delete at 0, then up to three call entries, then the hide entry and the
        // optional ignore entry, which is why callTeacher receives position minus 1.
        managerMenuItems.add(getString(R.string.pop_shanchu));
        addTeacherCallItems();
        managerMenuItems.add(hideText);
        if (presenter.listType == -2) {
            managerMenuItems.add("忽略");
        }
        managerMenu.show();
    }

    /**
     * Adds one call entry per teacher, capped at three; five teachers give entries for the first
     * three only, and a null or empty list adds none.
     */
    private void addTeacherCallItems() {
        if (teacherInfos != null) {
            int length = teacherInfos.size();
            if (length > 0) {
                length = length >= 3 ? 3 : length;
                for (int i = 0; i < length; i++) {
                    managerMenuItems.add("打电话给" + teacherInfos.get(i).nick);
                }
            }
        }
    }

    private void callTeacher(int position) {
        // Out-of-range positions, including negatives, and a missing teacher list are ignored.
        if (teacherInfos == null || position < 0 || position >= teacherInfos.size())
            return;
        final String phone = teacherInfos.get(position).mobile;
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        IntentUtils.start(TimelineDateSearchActivity.this, intent);
    }

    private void ignoreTimeline(boolean hasSync, final String checkinId, String timelineId) {
        // The presenter performs the ignore request with the post's sync flag and timeline id.
        presenter.requestKindergartenList(hasSync, timelineId);
    }

    /**
     * 读取班级老师信息，用于管理菜单中的打电话选项
     */
    private void loadTeachers(String classId) {
        // Reset first, so a class with no teacher entry produces no call items rather than the
        // previous post's teachers.
        teacherInfos = null;
        if (presenter.listParseBean != null && presenter.listParseBean.teachers != null) {
            LogUtil.logInfo("", "timelineListParseBean.teachers=" + presenter.listParseBean.teachers);
            JsonElement teachersEle = presenter.listParseBean.teachers.get(classId);
            if (teachersEle != null) {
                Gson gson = new Gson();
                // The TypeToken keeps the generic ArrayList<Info> type so Gson builds Info objects
                // instead of maps.
                teacherInfos = gson.fromJson(teachersEle, new TypeToken<ArrayList<Info>>() {
                }.getType());
                LogUtil.logInfo("", "teachearsInfo=" + teacherInfos);
            }
        }
    }

    /**
     * Writes the new status into the local post before the request, so responseTimelineReView and
     * the next menu label read the updated value; the request then sends the same status.
     */
    private void hideTimeline(final String checkinId, final String timelineId, final int currentStatus) {
        if (presenter.currentListBean != null && presenter.currentListBean.data != null) {
            presenter.currentListBean.data.status = currentStatus + "";
        }
        presenter.requestLikeStatus(checkinId, timelineId, currentStatus);
    }

    @Override
    public void responseDeleteReply() {
        ToastUtils.showTip(getString(com.ralvodor.wallet.R.string.delete_success));
    }

    @Override
    public void responseKindergartenAllData(TimelineListV2ParseBean baseBean) {
        showTimelineList(baseBean);
    }

    @Override
    public void responseClassTimeLineList(TimelineFeedParseBean bean) {
        showFeed(bean);
    }

    @Override
    public void setBannerData(TeacherBannersParseBean teacherBanners) {
    }

    /**
     * Shows no header here; it only reports whether style data was given.
     */
    @Override
    public boolean setTimelineHomeHeader(KindergartenStyleBean teacherTimeline, boolean needAutoHide) {
        return teacherTimeline != null;
    }

    @Override
    public void refresh(Object... args) {
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_timelinelist_activity);
    }

    @Override
    protected void findViewById() {
        // Resolved before bindViews and setListener, which both use views found here; failView and
        // loadingView come from the wallet module's resources.
        listView = (XExpandableListView) findViewById(R.id.listClassList);
        listView.setVisibility(View.VISIBLE);
        bindViews();
        failView = findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
        loadingView = (ImageView) findViewById(com.ralvodor.wallet.R.id.iv_loading);
        listView.setVisibility(View.VISIBLE);

        switchView = findViewById(R.id.view_switch);
    }

    /**
     * Binds the title, left text and the search icon; the icon opens the month picker once
     * showDatePicker has built it.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.textClassName);
        leftTextView = (TextView) findViewById(com.ralvodor.wallet.R.id.text_left);
        rightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        rightIcon.setImageResource(R.drawable.icon_search_timeline_by_time);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (datePicker != null) {
                    datePicker.show();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        // A tap on the switch view reaches onClick, which closes the screen.
        switchView.setOnClickListener(this);

        // Pull-down refresh goes to refreshData and reaching the bottom goes to loadMoreData.
        listView.setExpandListener(new XExpandableListView.ExpandListener() {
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
     * Only a response for the first page decides whether loading more stays on: a full page may
     * have more after it. Example: pageSize 20 with 20 items enables load-more, 7 items disables
     * it; responses for later pages leave it unchanged.
     */
    private void updateLoadState(int size) {
        // Kindergarten and manager modes page from 0, the class and own-timeline modes from 1.
        int pageIndex = is_manager == 1 || fromKindergarten ? 0 : 1;
        if (presenter != null && presenter.pageIndex == pageIndex) {
            listView.setPullLoadEnable(size >= presenter.pageSize);
        }
    }

    public void refreshData() {
        if (presenter == null) {
            return;
        }

        // 拉新动态数据
        if (requestMode != TIMELINE_DEFAULT) {
            // Resets paging so the server returns the newest posts of the selected month from the
            // start instead of continuing after the last loaded one.
            presenter.pendingCount = 0;
            presenter.startPage = 1;
            presenter.pageIndex = 1;
            presenter.lastCreateTime = "0";
            requestTimelineList();
            return;
        }

        // 拉取班级、幼儿园动态数据
        if (is_manager != 1 && !fromKindergarten) {
            UmengEventTracker.getInstance().kinderMode = 1;
            presenter.listType = 0;
            presenter.pageIndex = 1;
            presenter.lastCreateTime = "0";
            presenter.requestClassList(true, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        } else {
            UmengEventTracker.getInstance().kinderMode = 0;
            presenter.pendingCount = 0;
            presenter.startPage = 1;
            presenter.pageIndex = 0;
            presenter.lastCreateTime = "0";
            presenter.requestList(false, is_manager, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        }
    }

    public void loadMoreData() {
        if (presenter == null) {
            return;
        }

        // 拉新动态数据
        if (requestMode != TIMELINE_DEFAULT) {
            // Load-more sends the presenter's lastCreateTime as left after the previous page,
            // without resetting it.
            requestTimelineList();
            return;
        }

        // 动态，班级，幼儿园
        if (is_manager == 1 || fromKindergarten) {
            UmengEventTracker.getInstance().kinderMode = 0;
            if (presenter.chattingList != null && presenter.chattingList.size() > 0) {
                // The last loaded item's listid is parsed as an int, so a non-numeric id throws
                // NumberFormatException here.
                presenter.pendingCount = Integer.valueOf(presenter.chattingList.get(presenter.chattingList.size() - 1).listid);
            } else {
                presenter.pendingCount = 0;
            }
            // startPage 2 together with pendingCount tells the presenter this is a follow-on page
            // rather than a reload.
            presenter.startPage = 2;
            presenter.requestList(false, is_manager, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        } else {
            UmengEventTracker.getInstance().kinderMode = 1;
            // Class mode advances by page number instead of by the last item.
            presenter.pageIndex++;
            LogUtil.logError("isPageAdd", "=====currpage======>" + presenter.pageIndex);
            presenter.requestClassList(false, presenter.pageSize, presenter.pageIndex, presenter.lastCreateTime);
        }
    }

    @Override
    protected void processBiz() {
        // The spinner stays until listViewReset, setEmptyView or a failure view hides it.
        ViewUtils.setVisible(loadingView, true);

        presenter = new ClassChatModel(this);
        // Both extras default to 0 when missing; a searchTimestamp of 0 formats as the epoch month
        // and is then not sent as a filter.
        searchTimestamp = getIntent().getLongExtra("SELECTED_TIMESTAMP", 0);
        firstTimestamp = getIntent().getLongExtra("FIRST_TIMELINE_TIMESTAMP", 0);
        titleView.setText(formatDate(new Date(searchTimestamp)));

        // Must follow presenter creation, since it configures the presenter and triggers the first
        // load.
        loadCheckinFromIntent();
    }

    /** 日期选择器 */
    private void showDatePicker() {
        // Built only once, so later firstDate values from the server do not widen the range.
        if (datePicker != null) {
            return;
        }
        Calendar selectedDate = Calendar.getInstance();//系統當前時間
        Calendar startDate = Calendar.getInstance();
        // Without a first timestamp the start equals now, so only the current month can be chosen.
        if (firstTimestamp > 0) {
            startDate.setTimeInMillis(firstTimestamp);
        }

        Calendar endDate = Calendar.getInstance();
        datePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new com.bigkoo.pickerview.listener.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Any day picked in a month becomes the first of that month with hour, minute and
                // second set to zero, so the request filters by month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                searchTimestamp = cal.getTimeInMillis();
                titleView.setText(formatDate(new Date(searchTimestamp)));
                // Choosing a month resets paging through refreshData and reloads for the new
                // searchDate.
                refreshData();
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setContentTextSize(20)
                .setTextColorCenter(0xFF333333)
                .setTextColorOut(0xFF999999)
                .setType(new boolean[] { true, true, false, false, false, false })
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(0xFFE9E9E9)
                .setDividerType(WheelView.DividerType.FILL)
                .build();
    }

    /**
     * Year and month only, in the device's default time zone; a new formatter is created on each
     * call.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        return sdf.format(date);
    }

    private void loadCheckinFromIntent() {
        // Configures the presenter for the own class list: page 1, lastCreateTime "0", and checkin
        // ids taken from the intent's checkin when present.
        CheckinClassBean checkin = this.getIntent().getParcelableExtra("checkin");
        presenter.isMyCheckin = true;
        presenter.isAllPublish = false;
        presenter.listType = 0;
        presenter.pageIndex = 1;
        presenter.lastCreateTime = "0";
        presenter.classCheckin = checkin;
        if (presenter.classCheckin != null) {
            presenter.checkinId = presenter.classCheckin.checkinid;
            presenter.isManager = presenter.classCheckin.is_manager;
        }
        // Binds the list adapter before refreshData so the first response has a list to fill.
        adapter = new ClassChatListAdapter(this, presenter);
        listView.setAdapter(adapter);
        setRefreshing(false);
        adapter.onListBound(listView);
        refreshData();
    }

    private void showKindergartenEvent() {
        try {
            // The title comes from the class when the event has one, otherwise from the
            // kindergarten.
            if (kindergartenListEvent.kindergartenClass == null) {
                titleView.setText(kindergartenListEvent.kindergarten.name);
            } else {
                titleView.setText(kindergartenListEvent.kindergartenClass.className);
            }

            // A non-zero errcode shows the retry view instead of switching modes.
            if (kindergartenListEvent.errcode != 0) {
                showOnFailView();
            } else {
                applyKindergartenEvent(kindergartenListEvent);
            }
        } catch (Throwable e) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        ViewUtils.setVisible(loadingView, false);
        // Dismisses any still-open menus and confirm dialogs before the activity is torn down.
        releaseDialog();
        super.onDestroy();
    }

    @Override public void onBackPressed() {
        // Closes directly, without the base class's back handling.
        finish();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.view_switch:
                closeActivity();
                break;
        }
    }

    private boolean isPackageInstalled(Context context, String pkg) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        boolean isInstall = false;
        for (int i = 0; i < pInfo.size(); i++) {
            if (pkg != null && pkg.equals(pInfo.get(i).packageName)) {
                isInstall = true;
                break;
            }
        }
        return isInstall;
    }

    private void openWebHelp() {
        Intent intentWeb = new Intent(this, WebviewAct.class);
        String url = AppUtils2.getStringValue(this, "kindergarten_wahttodo");
        HashMap<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("isApp", "1");
        intentWeb.putExtra("WebViewParm", stringMap);
        intentWeb.putExtra("weburl", url);
        intentWeb.putExtra("encoded", false);
        IntentUtils.start(this, intentWeb);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatched on the result code: 999 goes to the presenter by mode, 1003 updates class
        // entries, 1012 removes the current post, and 5001 reloads. Request code 1013 also
        // reloads, but only when the result code matched none of the earlier branches.
        if (resultCode == 999) {
            if (is_manager == 1) {
                LogUtil.logError("ClassModel", " onActivityResult is_manager  " + is_manager);
                presenter.handleIntentResult(resultCode, data);
            } else {
                LogUtil.logError("ClassModel", " onActivityResult is_manager  " + is_manager);
                presenter.handleActivityResult(resultCode, data);
            }
        } else if (resultCode == 1003) {
            if (data != null) {
                CheckinClassBean checkin = data.getParcelableExtra("checkin");
                int style = data.getIntExtra("style", 0);
                int unReadNum = data.getIntExtra("keywordNum", 0);
                if (style == -2) {
                    String kindergartenid = checkin.kindergartenid;
                    LogUtil.logDebug("style=" + style + ",keywordNum=" + unReadNum);
                }

                // Entries are matched by classid, so both the returned checkin and each entry's
                // classid must be non-null. A style of -1 also clears the unread count of every
                // entry, not only the matching one.
                for (int i = 0; i < classes.size(); i++) {
                    CheckinClassBean c = classes.get(i);
                    if (c.classid.equals(checkin.classid)) {
                        c.memo = checkin.memo;
                        c.nick = checkin.nick;
                        c.photo = checkin.photo;
                        c.classname = checkin.classname;
                        c.classphoto = checkin.classphoto;
                        c.unread = "0";
                        classes.set(i, c);
                    }
                    if (style == -1) {
                        c.unread = "0";
                    }
                }
            }
        } else if(resultCode == 1012){
            removeCurrentTimeline();
        }else if(resultCode == 5001 || requestCode == 1013){
            refreshData();
        }
        LogUtil.logInfo("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
    }

    public void onEvent(ClassTimelineEvent event) {
        // Stored first so that a retry from the failure view can re-apply the same event.
        kindergartenListEvent = event.kindergartenListEvent;
        showKindergartenEvent();
    }

    public void onEventMainThread(FinishEvent event) {
        // Any FinishEvent posted on the bus closes this screen on the main thread.
        finish();
    }

    @Override
    public void showOnFailView() {
        // Hides the spinner and keeps the list visible before the retry view is bound to the
        // adapter.
        ViewUtils.setVisible(loadingView, false);
        removeEmptyView();
        // Retry re-applies the last kindergarten event, or reloads when none has come.
        ViewUtils.bindRetryView(this.adapter, failView, new ViewUtils.LoadingRetryCallback() {
            @Override
            public void onRetry() {
                if (kindergartenListEvent != null) {
                    applyKindergartenEvent(kindergartenListEvent);
                } else {
                    refreshData();
                }
                ViewUtils.setVisible(loadingView, true);
            }
        });
    }

    public void onEventMainThread(RefreshClassChatEvent event) {
        //整个动态流的刷新
        LogUtil.logInfo("RefleshClassChatListEvent", "刷新班级动态界面");
        // Reloads the whole feed from the first page.
        refreshData();
    }

    private void showFeed(TimelineFeedParseBean presenterParseBean) {
        // A null response counts as zero items, which turns load-more off when the first page is
        // being shown.
        int size = 0;
        if (presenterParseBean != null) {
            size = ClickGuard.getCount(presenterParseBean.main);
        }
        // Load state is decided before the presenter merges the feed into the list.
        updateLoadState(size);

        presenter.handleFeedToList(presenterParseBean, listView);
        LogUtil.logError("classchatlist", "adapter count " + adapter.getGroupCount());

        // Even after handing data to the presenter, losing the network switches to the failure
        // view.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showOnFailView();
        }
    }

    private void showTimelineList(TimelineListV2ParseBean presenterParseBean) {
        int size = 0;
        if (presenterParseBean != null) {
            // Same flow as showFeed, but the presenter also receives fromKindergarten to choose
            // how the list is filled.
            size = ClickGuard.getCount(presenterParseBean.main);
        }
        updateLoadState(size);

        presenter.handleListToView(presenterParseBean, listView, fromKindergarten);

        if (!NetworkUtil.isNetworkAvailable(this)) {
            showOnFailView();
        }
    }

    @Override
    public void setEmptyView() {
        LogUtil.logError("EmptyView", " setEmptyView ----->1");
        // Only hides the spinner; the list keeps its current state.
        ViewUtils.setVisible(loadingView, false);
        LogUtil.logError("EmptyView", " setEmptyView ----->2");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void removeEmptyView() {
        try {
            // Errors from the list view are logged and do not propagate.
            listView.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            LogUtil.logError("e" + e.getMessage());
        }
    }

    public void requestTimelineList() {
        if (presenter == null) {
            return;
        }
        // Paging values are read from the presenter when the call starts, so refreshData must
        // reset them before calling this.
        final String checkinId = presenter.checkinId;
        final String lastCreateTime = presenter.lastCreateTime;
        final int pageSize = presenter.pageSize;
        RequestParams params = new RequestParams(false)
                .put("checkinid", checkinId)
                .put("lasttime", lastCreateTime)
                .put("pagesize", pageSize);
        // With no month chosen, searchDate is left out and the server gets no date filter.
        if (searchTimestamp > 0) {
            params.put("searchDate", searchTimestamp);
        }
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_mine, params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Runs before parsing so the indicators stop even when the response cannot
                        // be parsed.
                        TimelineDateSearchActivity.this.listViewReset();
                        TeacherTimelineMineParseBean parseBean = GsonUtil.fromJson(response, TeacherTimelineMineParseBean.class);
                        if (parseBean != null && parseBean.isSuccess()) {
                            // A positive firstDate from the server moves the picker's earliest
                            // month; non-positive values keep the current one.
                            if (parseBean.firstDate > 0) {
                                firstTimestamp = parseBean.firstDate;
                            }
                            responseClassTimeLineList(parseBean.getTimelineFeedBean());
                        } else {
                            showLoadFailed();
                        }
                        // Called after both success and failure, so the picker exists after the
                        // first response; it is built once and keeps that range.
                        showDatePicker();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable) {
                        TimelineDateSearchActivity.this.listViewReset();
                        showLoadFailed();
                        showDatePicker();
                    }

                    // Shows the retry view; retrying calls refreshData, which restarts from the
                    // first page for the selected month.
                    private void showLoadFailed() {
                        ViewUtils.setVisible(loadingView, false);
                        removeEmptyView();
                        ViewUtils.bindRetryView(adapter, failView, new ViewUtils.LoadingRetryCallback() {
                            @Override
                            public void onRetry() {
                                ViewUtils.setVisible(loadingView, true);
                                refreshData();
                            }
                        });
                    }
                });
    }

}
