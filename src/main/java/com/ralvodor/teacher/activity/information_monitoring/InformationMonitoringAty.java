/*
 * Shows one class's monitored posts and replies as a paged list, with a header holding today's
 * counts and the audit status, and lets the teacher hide or unhide an item, reply to it, call a
 * contact or open a chat. processBiz reads the class id and audit flag from the launching intent,
 * binds the adapter to dataList and requests page 0. InspectCallback routes each response by its
 * request id: list responses go through applyListData and updateStatistic, and toggle responses
 * write pendingStatus into currentData. Header and row clicks all reach onClick, with the row
 * position carried in the view's tag. The reused dialogs read shared fields such as currentData,
 * clickedReply and contentUrl when clicked, and child screens opened with request code 888 can
 * trigger a reload or close this screen.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean.InfomationMonitoringData;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean.Reply;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean.ReplyList;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean.Statistic;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean.Timeline;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.QuickReplyActivity;
import com.ralvodor.teacher.adapter.v3.InformationMonitoringAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息审核列表
 */
public class InformationMonitoringAty extends FrameBaseActivity {

    private Button commitButton;

    private TextView titleView;
    private TextView backText;
    private View leftButton;
    private TextFont statusIcon;

    private View headView;
    private TextView auditValueView;
    private TextView hideValueView;
    private TextView statusView;
    private TextView statusTipView;

    private RefreshListView listView;
    private ImageView loadingView;

    private InformationMonitoringAdapter adapter;
    /**
     * Same list instance the adapter was built with; it is cleared or appended in place and then
     * followed by notifyDataSetChanged, so it must never be reassigned after processBiz.
     */
    private List<InformationMonitoringListParseBean.InfomationMonitoringData> dataList;
    /**
     * Last statistic from a list response; the count screen receives it only when it is non-null
     * and auditOpen is 1.
     */
    private Statistic statistic;
    /**
     * Item chosen through a row's manage button; read later by the action dialog, the confirm
     * dialog and onOpenResponse, so it must stay set until the toggle request returns.
     */
    private InfomationMonitoringData currentData;

    /**
     * One callback serves both the list and the toggle request; InspectCallback tells them apart
     * by the request id.
     */
    private HttpCallback requestCallback = new InspectCallback();

    /**
     * Page index sent to the server, starting at 0; a response that arrives while it is 0 replaces
     * dataList instead of appending.
     */
    private int pageNo;
    private String kid;
    /**
     * Sent as replyid when replying to a timeline post itself rather than to one of its replies.
     */
    private static final String NO_REPLY_ID = "0";

    /**
     * 审核开通状态
     */
    private int auditOpen = -1;
    /**
     * Copied from each list response whose auditOpen is non-zero and forwarded unchanged to the
     * settings screen.
     */
    private String auditMobile;
    private String auditName;

    /**
     * 信息审核的介绍页面
     */
    private static final String INTRO_URL = "http://help.example/intro/intro.html";

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_information_monitoring);
    }

    @Override
    protected void findViewById() {
        loadingView = (ImageView) findViewById(R.id.iv_loading);

        listView = (RefreshListView) findViewById(R.id.lv);
        // Pull refresh stays off until a response carrying statistic or data enables it in
        // updateStatistic or applyListData.
        listView.setPullRefreshEnable(false);
        listView.setAutoLoadEnable(true);

        initTopViews();
        initHeadView();
    }

    private void initTopViews() {
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        backText = (TextView) findViewById(R.id.text_back);
        leftButton = findViewById(R.id.navi_bar_leftbtn);

        backText.setText(R.string.classguide1);
        titleView.setText(R.string.home_oper4);
        commitButton.setText(R.string.classchat_shezhi);
        leftButton.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        AppUtils.bindScrollToTop(findViewById(R.id.rel_title_bar), listView);
    }

    private void initHeadView() {
        headView = View.inflate(this, R.layout.layout_information_monitoring_headview, null);
        auditValueView = (TextView) headView.findViewById(R.id.tv_audit_msg_value);
        hideValueView = (TextView) headView.findViewById(R.id.tv_hide_msg_value);
        statusView = (TextView) headView.findViewById(R.id.tv_status);
        statusTipView = (TextView) headView.findViewById(R.id.tv_status_tip);
        statusIcon = (TextFont) headView.findViewById(R.id.tv_status_icon);
        statusIcon.setText("0");
        // Added here in findViewById, before processBiz calls setAdapter.
        listView.addHeaderView(headView);

        // All four count views and their labels lead to the same onClick case, which opens the
        // count screen.
        auditValueView.setOnClickListener(this);
        hideValueView.setOnClickListener(this);
        headView.findViewById(R.id.tv_audit_msg).setOnClickListener(this);
        headView.findViewById(R.id.tv_hide_msg).setOnClickListener(this);
        headView.findViewById(R.id.tv_help_icon).setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        leftButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        listView.setRefreshListener(new ListRefresher());
    }

    @Override
    protected void processBiz() {
        // The loading view stays visible until a list response or a list failure hides it.
        ViewUtils.setLoading(loadingView, true);
        Intent data = getIntent();
        kid = data.getStringExtra("kid");
        // Replaces the field's initial -1, with 0 when the extra is missing; openSettings does
        // nothing only while the value is -1.
        auditOpen = data.getIntExtra("INFORMATION_MONITORING_AUDITOPEN", 0);

        dataList = new ArrayList<>();

        adapter = new InformationMonitoringAdapter(this, dataList);
        listView.setAdapter(adapter);

        // First load uses pageNo 0 and no progress dialog, since the loading view is already
        // shown.
        requestList(false);
    }

    /**
     * Target status for the pending toggle: 3 when the item's status is 1, otherwise 1. Example:
     * status 1 gives pendingStatus 3 and requestOpen sends open "0"; status 3 gives 1 and sends
     * open "1".
     */
    private int pendingStatus;
    private int timelineStatus;
    private String timelineId;

    /**
     * The parameter shadows the timelineId field; the confirm dialog passes currentData.id here.
     * On success onOpenResponse applies pendingStatus locally.
     */
    private void requestOpen(String timelineId) {
        RequestParams params = new RequestParams();
        params.setShowProgress(false);
        params.put("open", pendingStatus == 1 ? 1 + "" : 0 + "");
        params.put("kid", kid);
        params.put("id", timelineId);
        RequestManager.getInstance().post(R.string.teacher_inspect_open, params, requestCallback);

        UmengUtils.onEvent(this, getString(R.string.event_information_monitoring_timeline_open_count));
    }

    private void requestList(boolean more) {
        RequestParams params = new RequestParams();
        // The progress dialog is shown only for load-more; the first load and pull refresh rely on
        // the loading view or the list header.
        params.setShowProgress(more);
        params.put("pageNo", pageNo + "");
        params.put("kid", kid);
        RequestManager.getInstance().post(R.string.teacher_inspect_list, params, requestCallback);
    }

    @Override
    public void onClick(View v) {
        // Rows set their position as an Integer tag for the item, manage button, avatar and name,
        // while reply content views carry three keyed tags read in handleReplyClick.
        switch (v.getId()) {
            case R.id.btn_commit:
                openSettings();
                break;
            case R.id.text_chatlist2_content:
                handleReplyClick(v);
                break;
            case R.id.timeline_item:
                openClassChatDetail(((int) v.getTag()));
                break;
            case R.id.btn_manager:
                showItemDialog((int) v.getTag());
                break;
            case R.id.imgUserIcon:
            case R.id.textUserName:
                int pos = (int) v.getTag();

                // A null timeline means the row is a reply, so the reply's member fields are used.
                Timeline timeline = getTimeline(pos);
                if (timeline != null) {
                    openChat(timeline.checkinid, timeline.memberid, timeline.nick, timeline.memberid);
                } else {
                    //reply
                    Reply reply = dataList.get(pos).reply;
                    openChat(reply.checkinid, reply.memberid, reply.nick, reply.memberid);
                }
                break;
            case R.id.navi_bar_leftbtn:
                // The tracker receives 0 for the back button and 1 for count taps.
                UmengEventTracker.getInstance().trackInfomationClick(this, 0);
                finish();
                break;
            case R.id.tv_audit_msg:
            case R.id.tv_audit_msg_value:
            case R.id.tv_hide_msg:
            case R.id.tv_hide_msg_value:
                // The count screen opens only once a statistic has loaded and auditing is on, but
                // the tracking event below fires on every tap.
                if (statistic != null && auditOpen == 1) {
                    Intent intent = new Intent(this, InformationMonitoringCountAty.class);
                    intent.putExtra("statistic", statistic);
                    IntentUtils.startActivity(this, intent);
                }

                UmengEventTracker.getInstance().trackInfomationClick(this, 1);
                break;
            case R.id.tv_help_icon:
                openIntro();
                break;
            default:
                break;
        }
    }

    /**
     * 关于信息审核的介绍
     */
    private void openIntro() {
        AppUtils.openWebPage(this, INTRO_URL);
    }

    private ArrayList<String> dialogItems;

    /**
     * Returns null for rows that hold a reply; index must be within dataList, since List.get
     * throws otherwise.
     */
    public Timeline getTimeline(int index) {
        return dataList.get(index).timeline;
    }

    /**
     * Set by handleReplyClick and read later by the reply dialog's listener.
     */
    private ReplyList clickedReply;
    private InfomationMonitoringData infoData;
    private String contentUrl;

    private void handleReplyClick(View v) {
        clickedReply = (ReplyList) v.getTag(R.id.text_chatlist2_content);
        infoData = (InfomationMonitoringData) v.getTag(R.layout.class_chat_list_reply_item);
        // The click tag selects the target: -1 for the reply text, 1 for the replier's name, 2 for
        // the quoted member's name; any other value does nothing.
        int click = (int) v.getTag(R.id.text_chatlist_reply);
        switch (click) {
            case -1:
                // 内容
                contentUrl = ColorUtils.extractUrl(clickedReply.content);
                if (contentUrl == null && clickedReply != null) {
                    openQuickReply(clickedReply.replyid, clickedReply.timelineid, clickedReply.nick, clickedReply.checkinid);
                } else {
                    showReplyDialog();
                }
                break;
            case 1:
                // The replier's member id serves as both chat target and IM id.
                openChat(clickedReply.checkinid, clickedReply.memberid, clickedReply.nick, clickedReply.memberid);
                break;
            case 2:
                // The chat target is the quoted member, with the quoted member's id as IM id.
                openChat(clickedReply.checkinid, clickedReply.quotememberid, clickedReply.quotename, clickedReply.quotememberid);
                break;
        }
    }

    private ListDialog listDialog;

    /**
     * 回复中有链接的时候的处理
     */
    private void showReplyDialog() {
        // The dialog is created once. Its listener reads clickedReply and contentUrl at click time, so it
        // always uses the most recently tapped reply.
        if (listDialog == null) {
            listDialog = new ListDialog(this);
            final ArrayList<String> dialogItems = new ArrayList<>(2);
            dialogItems.add(getString(R.string.reply));
            dialogItems.add(getString(R.string.webview_openurl));

            listDialog.setItems(dialogItems);
            listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0:
                            if (clickedReply != null) {
                                openQuickReply(clickedReply.replyid, clickedReply.timelineid, clickedReply.nick, clickedReply.checkinid);
                            }
                            break;
                        case 1:
                            // The link entry does nothing when no URL was extracted.
                            if (!TextUtils.isEmpty(contentUrl)) {
                                AppUtils.openWebPage(InformationMonitoringAty.this, contentUrl);
                            }
                            break;
                    }

                }
            });
            addDialog(listDialog);
        }
        listDialog.show();
    }

    /**
     * An empty member id makes this a no-op. The intent is built without a component and handed to
     * IntentHelper.prepareChatIntent before it is started; the id is also parsed to a long for the
     * member-id extra.
     */
    private void openChat(String checkinId, String id, String showName, String imid) {
        if (!TextUtils.isEmpty(id)) {
            Intent intent = new Intent();
            intent.putExtra("checkinid", checkinId);
            intent.putExtra("targetid", id);
            intent.putExtra("showName", showName);
            intent.putExtra("intent_imid", imid);

            Bundle bundle = new Bundle();
            bundle.putString("INTENT_USER_NAME", showName);
            bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(id));
            intent.putExtras(bundle);

            IntentHelper.prepareChatIntent(this, intent);

            IntentUtils.startActivity(this, intent);
        }
    }

    private void openQuickReply(String replyId, String timelineId, String nick, String checkinId) {
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
        Intent intent = new Intent(this, QuickReplyActivity.class);
        intent.putExtra("kid", kid);
        intent.putExtra("replyid", replyId);
        intent.putExtra("nick", nick);
        intent.putExtra("timelineid", timelineId);
        // The flag marks the quick reply screen as opened from this list; its result arrives with
        // request code 888 like every child here.
        intent.putExtra("INFORMATIONMONITORING", true);
        intent.putExtra("checkinid", checkinId);
        startActivityForResult(intent, 888);
    }

    private void openSettings() {
        // No settings screen while the audit state is still -1.
        if (auditOpen == -1) return;
        Intent intent = new Intent(this, InformationMonitoringSettingAty.class);
        intent.putExtra("kid", kid);
        intent.putExtra("auditOpen", auditOpen);
        intent.putExtra("auditName", auditName);
        intent.putExtra("auditMobile", auditMobile);
        startActivityForResult(intent, 888);
    }

    private void openClassChatDetail(int position) {
        // A timeline row supplies its own ids; a reply row supplies the ids of the reply's
        // timeline.
        Timeline timeline = getTimeline(position);
        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        CheckinClassBean classBean = new CheckinClassBean();
        if (timeline != null) {
            classBean.checkinid = timeline.checkinid;
            classBean.timelineid = timeline.timelineid;
        } else {
            classBean.checkinid = dataList.get(position).reply.checkinid;
            classBean.timelineid = dataList.get(position).reply.timelineid;
        }
        intent.putExtra("classInfo", classBean);
        startActivityForResult(intent, 888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child opened here uses request code 888. Dispatch is on the result code alone: 999
        // (with data) and 5001 reload the list from the first page, and 5002 closes this screen.
        if (resultCode == 999 && data != null) {
            pageNo = 0;
            requestList(false);
        } else if (resultCode == 5001) {
            pageNo = 0;
            requestList(false);
        } else if (resultCode == 5002) {
            // Set to 3 just before this screen closes.
            auditOpen = 3;
            finish();
        }
    }

    /**
     * Built once; its item list is the dialogItems field, which is rebuilt for each opened row so
     * the listener's positions match the current labels.
     */
    ListDialog actionDialog;

    private void showItemDialog(int position) {
        // The position comes from the manage button's tag and indexes dataList directly.
        currentData = dataList.get(position);
        if (currentData == null) return;
        if (actionDialog == null) {
            actionDialog = new ListDialog(this);
            dialogItems = new ArrayList<>();
            actionDialog.setItems(dialogItems);
            actionDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case -1:
                            // 取消
                            break;
                        case 0:
                            // Captures the item's current status and timeline id so pendingStatus
                            // and the confirm text can be derived from them.
                            if (currentData.timeline != null) {
                                timelineStatus = currentData.timeline.status;
                                timelineId = currentData.timeline.timelineid;
                            } else if (currentData.reply != null) {
                                timelineStatus = currentData.reply.status;
                                timelineId = currentData.reply.timelineid;
                            } else {
                                return;
                            }
                            // Example: a visible item with status 1 gets pendingStatus 3; any
                            // other status gets 1.
                            pendingStatus = timelineStatus == 1 ? 3 : 1;

                            showHideConfirm();
                            break;
                        default:
                            // Entries after the toggle are matched by label text: the call entry
                            // by a fixed prefix of its label, the reply entry by exact equality. A
                            // call dials the first contact in calls.
                            String item = dialogItems.get(position);
                            if (item.startsWith("\u6253\u7535\u8bdd")) {
                                AppUtils.callPhone(InformationMonitoringAty.this, currentData.calls.get(0).mobile);
                                UmengUtils.onEvent(InformationMonitoringAty.this, getString(R.string.event_information_monitoring_timeline_call_count));
                            } else if (TextUtils.equals(getString(R.string.information_btn_reply), item)) {
                                if (currentData.timeline != null) {
                                    openQuickReply(NO_REPLY_ID, currentData.timeline.timelineid, currentData.timeline.nick, currentData.timeline.checkinid);
                                } else {
                                    openQuickReply(currentData.reply.replyid, currentData.reply.timelineid, currentData.reply.nick, currentData.reply.checkinid);
                                }
                            }
                            break;
                    }
                }
            });
            addDialog(actionDialog);
        } else {
            // Clearing keeps the dialog showing only the current row's options.
            dialogItems.clear();
        }

        // Items are added in a fixed order: toggle, optional call, reply. So position 0 is always
        // the toggle, and reply sits at 1 or 2 depending on whether calls has entries.
        int status = currentData.reply != null ? currentData.reply.status : currentData.timeline.status;
        dialogItems.add(getString(status == 1 ? R.string.information_hide : R.string.information_hide_cancel));
        if (currentData.calls != null && !currentData.calls.isEmpty()) {
            dialogItems.add(getString(R.string.information_btn_call, currentData.calls.get(0).nick));
        }
        dialogItems.add(getString(R.string.information_btn_reply));
        actionDialog.show();
    }

    private DialogConfirmBean confirmDialog;

    private void showHideConfirm() {
        // Built once; its listener reads currentData at click time, and only button param 1 sends
        // the toggle request.
        if (confirmDialog == null) {
            confirmDialog = new DialogConfirmBean();
            confirmDialog.mOnClickBtn = new DialogClickListener() {
                @Override
                public void onButtonClick(View rootView, int param) {
                    if (param == 1) {
                        requestOpen(currentData.id);
                    }
                }
            };
        }
        // The wording depends on the status captured when the toggle was chosen. Status 1 uses the
        // shield title with the first call entry's nick, or an empty name when there is none.
        String callNick = currentData.calls != null && !currentData.calls.isEmpty() ? currentData.calls.get(0).nick : "";
        String title = timelineStatus == 1 ? getString(R.string.information_shield_dialog_title, callNick) :
                getString(R.string.information_open_dialog_title);
        confirmDialog.mContent = title;
        showDialogConfirm(confirmDialog);
    }

    private class InspectCallback extends HttpCallback {

        @Override
        public void onSuccess(int id, String jsonstring) {
            switch (id) {
                case R.string.teacher_inspect_list:
                    onListResponse(jsonstring);
                    break;
                case R.string.teacher_inspect_open:
                    onOpenResponse(jsonstring);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int id, Throwable error) {
            // Only a failed list request rolls back paging and hides the loading view; a failed
            // toggle changes no local state.
            super.onFailure(id, error);
            if (id == R.string.teacher_inspect_list) {
                onLoadFailed();
            }
        }

    }

    private void onLoadFailed() {
        // Undoes the increment from onLoadMore. Example: a failed request for page 2 leaves pageNo
        // at 1, and a failed page 0 stays at 0.
        if (pageNo > 0) {
            pageNo--;
        }
        ViewUtils.setLoading(loadingView, false);
        stopRefresh();
    }

    private void onListResponse(String jsonstring) {
        // The refresh and load-more indicators are stopped before parsing, so they stop even when
        // parsing fails.
        stopRefresh();
        InformationMonitoringListParseBean response = GsonUtil.fromJson(jsonstring, InformationMonitoringListParseBean.class);
        // An unparsable list response hides the loading view and returns. A non-zero errcode
        // still hides it without applying data.
        if (response == null) {
            ViewUtils.setLoading(loadingView, false);
            return;
        }

        if (response.errcode == 0) {
            applyListData(response);
        }
        ViewUtils.setLoading(loadingView, false);
    }

    private void onOpenResponse(String jsonstring) {
        BaseBean response = GsonUtil.fromJson(jsonstring, BaseBean.class);

        // Local status changes only after the server accepts the toggle; it is written to the
        // timeline when present, otherwise to the reply.
        if (response != null && response.errcode == 0) {
            if (currentData.timeline != null) {
                currentData.timeline.status = pendingStatus;
            } else {
                currentData.reply.status = pendingStatus;
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void stopRefresh() {
        // After a one-second delay both indicators are stopped together, whichever of them was
        // active.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }, 1000);
    }

    private void applyListData(final InformationMonitoringListParseBean response) {
        // auditOpen 0 stops before statistics are shown; any value other than 1 updates the header
        // and settings data but leaves the list unchanged; only 1 loads items.
        this.auditOpen = response.auditOpen;
        if (auditOpen == 0) return;

        auditMobile = response.auditMobile;
        auditName = response.auditName;
        updateStatistic(response);

        if (auditOpen != 1) return;

        if (response.data != null) {
            // Page 0 means a first load or refresh, so old rows are dropped before the new page is
            // added.
            if (pageNo == 0) {
                dataList.clear();
            }

            dataList.addAll(response.data);

            int count = response.data.size();
            // The empty tip appears only when the whole list, not just this page, has no rows.
            if (dataList.size() == 0) {
                statusTipView.setVisibility(View.VISIBLE);
                statusTipView.setText(R.string.information_status_tip_no_data);
            } else {
                statusTipView.setVisibility(View.GONE);
                listView.setPullRefreshEnable(true);
                // Load-more is enabled only when this page returned more than 10 items. Example:
                // 10 items turns it off, 11 turns it on.
                if (count > 10) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void updateStatistic(InformationMonitoringListParseBean parseBean) {
        if (parseBean == null || parseBean.statistic == null) return;
        // Pull refresh becomes available once statistics have arrived, even if no list data
        // follows.
        listView.setPullRefreshEnable(true);
        statistic = parseBean.statistic;
        hideValueView.setText(parseBean.statistic.hide_today);
        auditValueView.setText(parseBean.statistic.audit_today);
    }

    @Override
    public void refresh(Object... params) {

    }

    private class ListRefresher implements RefreshListView.RefreshListener {

        @Override
        public void onRefresh() {
            pageNo = 0;
            requestList(false);
        }

        @Override
        public void onLoadMore() {
            // The page number is advanced before the request and rolled back in onLoadFailed if it
            // fails. onRefresh resets it to 0 so the next response clears the list.
            pageNo++;
            requestList(true);
        }

    }

}
