/*
 * Shows a paged list of monitored posts and replies for the class whose "kid" comes in the intent,
 * with today's hidden and audited counts in a list header. The user can hide or unhide an item,
 * reply to it, open its author's page or its post detail. processBiz sends the first list request,
 * and InspectCallback routes each response by request id to onListLoaded or onStatusUpdated.
 * pageNo is shared by the refresh listener, onLoadFailed and applyListData. selectedData is set by
 * showItemOptions and later read by the option and confirm listeners and by onStatusUpdated.
 */
package com.ralvodor.activity.information_monitoring;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.activity.UserHomeShowAty;
import com.ralvodor.teacher.adapter.v3.InformationMonitoringAdapter;
import com.ralvodor.bean.CheckinClassBean;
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
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.ContentUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息监控
 */
public class InformationMonitoringAty extends FrameBaseActivity {
    /** 介绍页面的URL */
    private static final String INTRO_URL = "http://intro.example/intro/intro.html";
    /**
     * Initial text of the status icon, set once in initHeadView; nothing else in this class
     * changes that view.
     */
    private static final String DEFAULT_STATUS_TEXT = "0";

    private ImageView loadingView;
    private RefreshListView listView;
    /**
     * 审核信息显示的数量
     */
    private TextView auditMsgValue;
    /**
     * 隐藏信息显示的数量
     */
    private TextView hideMsgValue;
    /**
     * 顶部的头布局
     */
    private View headView;
    /**
     * 状态提示文字
     */
    private TextView statusTipText;
    /**
     * 状态显示文字
     */
    private TextView statusText;

    /**
     * 当前分页号
     */
    private int pageNo;
    /**
     * 开关状态
     */
    private int auditOpen = -1;
    /**
     * Read from the "kid" intent extra in processBiz and sent with every list and open request,
     * and passed on to the quick reply and settings screens.
     */
    private String kid;
    /**
     * 审核人手机号
     */
    private String auditMobile;
    /**
     * 审核人姓名
     */
    private String auditName;
    /**
     * Backing list handed to the adapter in processBiz; the Integer positions carried in view tags
     * index into it. applyListData clears it for page 0 and appends for later pages.
     */
    private List<InfomationMonitoringData> dataList;
    private InformationMonitoringAdapter adapter;
    private TextFont statusIcon;

    private Button commitButton;
    private View leftButton;
    private TextView backText;
    private TextView titleText;
    /**
     * One callback serves both the list and the open requests; InspectCallback tells them apart by
     * the request id passed to post.
     */
    private HttpCallback requestCallback = new InspectCallback();
    /**
     * Item whose menu was last opened; the option and confirm listeners and onStatusUpdated read
     * it after the dialog or request completes.
     */
    private InfomationMonitoringData selectedData;
    /**
     * Same list object given to operateDialog.setItems; it is rebuilt on each showItemOptions
     * call, and its size tells ItemOptionListener which position is the reply entry.
     */
    private ArrayList<String> dialogItems;
    public ListDialog operateDialog;
    private ConfirmDialog shieldDialog;
    /**
     * Status of the selected item when its hide option was picked; 1 means the item is currently
     * shown, so confirming hides it.
     */
    private int shieldStatus;
    /**
     * Inverse of shieldStatus, computed in ShieldConfirmListener; sent as the "open" value and
     * written into the item once the server accepts it.
     */
    private int targetStatus;
    /**
     * Last statistic received; until it is set, taps on the header counts do not open the count
     * screen.
     */
    private Statistic statistic;
    private InfomationMonitoringData clickedData;
    /**
     * Reply whose text was tapped; ReplyOptionListener uses it when the user picks reply or open
     * link.
     */
    private ReplyList clickedReply2;
    private ListDialog replyDialog;
    /**
     * Link found in the tapped reply's text, or null when findUrl finds none; a non-null value is
     * what the open link option loads.
     */
    private String replyContent;
    private String pendingContent;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_information_monitoring);
    }

    @Override
    public void findViewById() {
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        listView = (RefreshListView) findViewById(R.id.lv);
        // Pull-to-refresh stays off until a response with statistics or list data turns it on in
        // applyStatistic or applyListData.
        listView.setRefreshEnable(false);
        // Loading more is triggered manually; applyListData decides whether it is enabled at all.
        listView.setManualLoadMore(true);

        initTitleBar();
        initHeadView();
    }

    private void initTitleBar() {
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        backText = (TextView) findViewById(R.id.text_back);
        leftButton = findViewById(R.id.navi_bar_leftbtn);

        backText.setText(R.string.classguide1);
        titleText.setText(R.string.home_oper4);
        commitButton.setText(R.string.classchat_shezhi);

        leftButton.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);

        TitleBarUtils.bindListView(findViewById(R.id.rel_title_bar), listView);
    }

    private void initHeadView() {
        // 头布局
        headView = View.inflate(this, R.layout.layout_information_monitoring_headview, null);
        auditMsgValue = (TextView) headView.findViewById(R.id.tv_audit_msg_value);
        hideMsgValue = (TextView) headView.findViewById(R.id.tv_hide_msg_value);
        statusText = (TextView) headView.findViewById(R.id.tv_status);
        statusTipText = (TextView) headView.findViewById(R.id.tv_status_tip);
        statusIcon = (TextFont) headView.findViewById(R.id.tv_status_icon);

        // 显示默认内容
        statusIcon.setText(DEFAULT_STATUS_TEXT);

        // Clicks on both the count labels and their values go to onClick, which opens the count
        // screen or the help page.
        listView.addHeaderView(headView);
        auditMsgValue.setOnClickListener(this);
        hideMsgValue.setOnClickListener(this);
        headView.findViewById(R.id.tv_audit_msg).setOnClickListener(this);
        headView.findViewById(R.id.tv_hide_msg).setOnClickListener(this);
        headView.findViewById(R.id.tv_help_icon).setOnClickListener(this);
    }

    @Override
    public void setListener() {
        leftButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Refresh and load-more both use pageNo, so the listener must change it before calling
        // requestList.
        listView.setOnRefreshListener(new ListRefreshListener());
    }

    /**
     * 刷新ListView的监听者
     */
    private class ListRefreshListener implements RefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts at page 0, so applyListData replaces the list rather than
            // appending; false hides the request progress.
            pageNo = 0;
            requestList(false);
        }

        @Override
        public void onLoadMore() {
            // pageNo advances before the request and is rolled back in onLoadFailed if the
            // request fails.
            pageNo++;
            requestList(true);
        }
    }

    @Override
    public void processBiz() {
        ViewUtils.setLoading(loadingView, true);
        Intent intent = getIntent();
        kid = intent.getStringExtra("kid");
        // The extra replaces the -1 initial value, defaulting to 0 when absent; the server value
        // later overwrites it in applyListData.
        auditOpen = intent.getIntExtra("INFORMATION_MONITORING_AUDITOPEN", 0);
        dataList = new ArrayList<InfomationMonitoringData>();
        adapter = new InformationMonitoringAdapter(this, dataList);
        listView.setAdapter(adapter);
        // First load uses pageNo 0 and shows the request progress.
        requestList(true);
    }

    private void requestOpen(String id) {
        RequestParams p = new RequestParams();
        p.setShowProgress(false);
        // Sends "1" when the item should become visible and "0" when it should be hidden.
        p.put("open", targetStatus == 1 ? "1" : "0" + "");
        p.put("kid", kid);
        p.put("id", id);
        RequestManager.getInstance().post(R.string.teacher_inspect_open, p, requestCallback);
        UmengUtils.onEvent(this, getString(R.string.event_information_monitoring_timeline_open_count));
    }

    /**
     * 加载数据
     */
    private void requestList(boolean start) {
        // pageNo is read from the field at call time, so callers set it first; the flag only
        // decides whether a progress indicator is shown.
        RequestParams p = new RequestParams();
        p.setShowProgress(start);
        p.put("pageNo", pageNo + "");
        p.put("kid", kid);
        RequestManager.getInstance().post(R.string.teacher_inspect_list, p, requestCallback);
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navi_bar_leftbtn:
            ActionTracker.getInstance().track(this, 0);
            finish();
            break;
        case R.id.btn_commit:
            openSettings();
            break;
        case R.id.imgUserIcon:
        case R.id.textUserName:
            // The adapter stores the row's position in dataList as the view tag; a row without a
            // timeline is a reply row.
            int tag = (Integer) v.getTag();
            Timeline timeline = getTimeline(tag);
            if (timeline != null) {
                // The member id serves as both the target id and the IM id.
                openUserHome(timeline.checkinid, timeline.memberid, timeline.nick, timeline.memberid);
            } else {
                Reply reply = dataList.get(tag).reply;
                openUserHome(reply.checkinid, reply.memberid, reply.nick, reply.memberid);
            }
            break;
        case R.id.timeline_item:
            openClassChat((Integer) v.getTag());
            break;
        case R.id.text_chatlist2_content: // 聊天内容
            handleReplyClick(v);

            break;
        case R.id.btn_manager:
            showItemOptions((Integer) v.getTag());
            break;

        case R.id.tv_hide_msg:
        case R.id.tv_hide_msg_value:
        case R.id.tv_audit_msg:
        case R.id.tv_audit_msg_value:
            // The count screen opens only after statistics have loaded and auditing is on
            // (auditOpen 1); the tracking call runs either way.
            if (statistic != null && auditOpen == 1) {
                Intent intent = new Intent(InformationMonitoringAty.this, InformationMonitoringCountAty.class);
                intent.putExtra("statistic", statistic);
                IntentUtils.startActivity(InformationMonitoringAty.this, intent);
            }
            ActionTracker.getInstance().track(this, 1);
            break;
        case R.id.tv_help_icon:
            openIntro();
            break;
        }
    }

    private void openIntro() {
        TitleBarUtils.openUrl(this, INTRO_URL);
    }

    /**
     * Returns null for reply rows; a position outside dataList makes get throw.
     */
    public Timeline getTimeline(int position) {
        Timeline timeline = dataList.get(position).timeline;
        return timeline;
    }

    private void handleReplyClick(final View v) {
        // Three tags set on the view: the reply, its data item, and an int keyed by the item
        // layout id that names the tapped part: -1 the text, 1 the author, 2 the quoted member.
        clickedReply2 = (ReplyList) v.getTag(R.id.text_chatlist2_content);
        clickedData = (InfomationMonitoringData) v.getTag(R.layout.class_chat_list_reply_item);
        final int index = (Integer) v.getTag(R.layout.class_chat_list_item);
        switch (index) {
        case -1:
            // With no link in the text the quick reply screen opens directly; with a link the user
            // first chooses between replying and opening it.
            replyContent = ContentUtil.findUrl(clickedReply2.content);
            if (replyContent == null) {
                if (clickedReply2 != null) {
                    openQuickReply(clickedReply2.replyid, clickedReply2.timelineid, clickedReply2.nick, clickedReply2.checkinid);
                }
            } else {
                showReplyOptions();
            }
            break;
        case 1:
            openUserHome(clickedReply2.checkinid, clickedReply2.memberid, clickedReply2.nick, clickedReply2.memberid);
            break;
        case 2:
            // This opens the quoted member's page with the quoted member's id as IM id.
            openUserHome(clickedReply2.checkinid, clickedReply2.quotememberid, clickedReply2.quotename, clickedReply2.quotememberid);
            break;
        }
    }

    /**
     * 显示回复选项
     */
    private void showReplyOptions() {
        // Built once and reused; its two entries are fixed, so position 0 is reply and any other
        // position opens the link.
        if (replyDialog == null) {
            replyDialog = new ListDialog(this);
            ArrayList<String> items = new ArrayList<String>(2);
            items.add(getString(R.string.reply));
            items.add(getString(R.string.webview_openurl));
            replyDialog.setItems(items);
            replyDialog.setDialogItemListener(new ReplyOptionListener());
            addDialog(replyDialog);
        }
        replyDialog.show();
    }

    /**
     * 打开用户主页
     * 
     * @param targetid
     *            目标用户id
     * @param nick
     *            用户名字
     * @param IMID
     *            用户IM id
     */
    private void openUserHome(String checkinid, String targetid, String nick, String IMID) {
        // A null or empty target id leaves the user on this screen.
        if (TextUtils.isEmpty(targetid)) {
            return;
        }
        Intent lIntent = new Intent(InformationMonitoringAty.this, UserHomeShowAty.class);
        lIntent.putExtra("checkinid", checkinid);
        lIntent.putExtra("targetid", targetid);
        lIntent.putExtra("showName", nick);
        lIntent.putExtra("intent_imid", IMID);
        IntentUtils.startActivity(InformationMonitoringAty.this, lIntent);

    }

    /**
     * 快捷点评
     */
    private void openQuickReply(String replyid, String timelineId, String nick, String checkinid) {
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
        Intent lIntent = new Intent(this, QuickReplyActivity.class);
        lIntent.putExtra("kid", kid);
        lIntent.putExtra("replyid", replyid);
        lIntent.putExtra("nick", nick);
        lIntent.putExtra("timelineid", timelineId);
        lIntent.putExtra("INFORMATIONMONITORING", true);
        lIntent.putExtra("checkinid", checkinid);
        // Every screen launched here uses request code 888; onActivityResult ignores the request
        // code and acts on the result code alone.
        startActivityForResult(lIntent, 888);
    }

    /**
     * 打开审核设置页面
     */
    private void openSettings() {
        // Blocked only while auditOpen still holds its -1 initial value; the current audit state
        // and auditor details are passed so the settings screen can show them.
        if (auditOpen != -1) {
            Intent intent = new Intent(InformationMonitoringAty.this, InformationMonitoringSettingAty.class);
            intent.putExtra("kid", kid);
            intent.putExtra("auditOpen", auditOpen);
            intent.putExtra("auditName", auditName);
            intent.putExtra("auditMobile", auditMobile);
            startActivityForResult(intent, 888);
        }
    }

    /**
     * 打开班级圈详情
     */
    private void openClassChat(int position) {
        Timeline timeline = getTimeline(position);
        Intent lIntent = new Intent(InformationMonitoringAty.this, ClassChatDetailActivity.class);
        CheckinClassBean mCheckinClassBean = new CheckinClassBean();
        // Timeline rows take their ids from the timeline; reply rows take the checkin and timeline
        // ids of the post the reply belongs to.
        if (timeline != null) {
            mCheckinClassBean.checkinid = timeline.checkinid;
            mCheckinClassBean.timelineid = timeline.timelineid;
        } else {
            mCheckinClassBean.checkinid = dataList.get(position).reply.checkinid;
            mCheckinClassBean.timelineid = dataList.get(position).reply.timelineid;
        }
        lIntent.putExtra("classInfo", mCheckinClassBean);
        startActivityForResult(lIntent, 888);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Screens opened with request code 888 report back here. 999 with data and 5001 reload
        // from the first page, replacing the list. 5002 closes this screen.
        if (resultCode == 999 && data != null) {
            pageNo = 0;
            requestList(false);
        } else if (resultCode == 5001) {
            pageNo = 0;
            requestList(false);
        } else if (resultCode == 5002) {
            auditOpen = 3;
            finish();
        }
    }

    /**
     * 显示item的操作选项
     */
    private void showItemOptions(int position) {
        // The null check covers a null entry; a position outside the list makes get throw first.
        selectedData = dataList.get(position);
        if (selectedData == null) {
            return;
        }
        // The dialog and its listener are created once; later calls only clear and refill the same
        // item list.
        if (operateDialog == null) {
            operateDialog = new ListDialog(this);
            dialogItems = new ArrayList<String>();
            operateDialog.setItems(dialogItems);
            operateDialog.setDialogItemListener(new ItemOptionListener());
            addDialog(operateDialog);
        } else {
            dialogItems.clear();
        }
        int status;
        // A reply row's status wins over its timeline; with no reply the timeline must be present,
        // or this line throws.
        if (selectedData.reply != null) {
            status = selectedData.reply.status;
        } else {
            status = selectedData.timeline.status;
        }
        // Status 1 offers hiding, any other status offers undoing the hide; e.g. status 0 shows
        // the cancel-hide entry.
        dialogItems.add(status == 1 ? getString(R.string.information_hide) : getString(R.string.information_hide_cancel));
        // The menu has two or three entries: hide toggle, an optional entry naming the first
        // call's nick, and reply last; ItemOptionListener handles no action for the middle entry.
        if (selectedData.calls != null && !selectedData.calls.isEmpty()) {
            dialogItems.add(getString(R.string.information_btn_call, selectedData.calls.get(0).nick));
        }
        dialogItems.add(getString(R.string.information_btn_reply));
        operateDialog.show();
    }

    /**
     * 显示隐藏或开启的确认框
     */
    private void showShieldConfirm() {
        // Created once; only the title changes between uses.
        if (shieldDialog == null) {
            shieldDialog = new ConfirmDialog();
            shieldDialog.listener = new ShieldConfirmListener();
        }
        String title = null;
        // With status 1 the title names the first call entry, or an empty name when there is none.
        if (shieldStatus == 1) {
            String callNick = selectedData.calls != null && !selectedData.calls.isEmpty() ? selectedData.calls.get(0).nick : "";
            title = getString(R.string.information_shield_dialog_title, callNick);
        } else {
            title = getString(R.string.information_open_dialog_title);
        }
        shieldDialog.title = title;
        showDialogConfirm(shieldDialog);
    }

    private class InspectCallback extends HttpCallback {
        @Override
        public void onSuccess(int requestId, String response) {
            // The base callback runs first for both request types before the response is routed.
            super.onSuccess(requestId, response);
            switch (requestId) {
            case R.string.teacher_inspect_list:
                onListLoaded(response);
                break;
            case R.string.teacher_inspect_open:
                onStatusUpdated(response);
                break;
            }
        }

        @Override
        public void onFailure(int requestId, Throwable error) {
            super.onFailure(requestId, error);
            // Only list failures are handled; a failed open request leaves the item's status
            // unchanged.
            switch (requestId) {
            case R.string.teacher_inspect_list:
                onLoadFailed();
                break;
            }
        }

    }

    private void onLoadFailed() {
        // Undoes the increment made in onLoadMore so the next load asks for the same page again;
        // e.g. a failed page 2 sets pageNo back to 1, and page 0 stays 0.
        if (pageNo > 0) {
            pageNo--;
        }
        ViewUtils.setLoading(loadingView, false);
        finishLoadingDelayed();
    }

    private void onListLoaded(String response) {
        // Stopping the refresh animation is scheduled before parsing, so it happens even if the
        // response is unusable.
        finishLoadingDelayed();
        InformationMonitoringListParseBean parseBean = JsonUtils.fromJson(response, InformationMonitoringListParseBean.class);
        if (parseBean == null) {
            ViewUtils.setLoading(loadingView, false);
            return;
        }
        // A nonzero errcode leaves the list and counts as they were, but the loading view is still
        // turned off below.
        if (parseBean.errcode == 0) {
            applyListData(parseBean);
        }
        // Reached only when the response parsed. A null parse turns the loading view off before
        // returning above.
        ViewUtils.setLoading(loadingView, false);
    }

    private void onStatusUpdated(String response) {
        BaseBean parseBean = JsonUtils.fromJson(response, BaseBean.class);
        // An unparsable response or nonzero errcode leaves the item and the list unchanged.
        if (parseBean == null || parseBean.errcode != 0) {
            return;
        }
        // The timeline is checked first here; the new status is written into the item and the
        // adapter redraws it, so the next menu for that row offers the opposite choice.
        if (selectedData.timeline != null) {
            selectedData.timeline.status = targetStatus;
        } else {
            selectedData.reply.status = targetStatus;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 延时完成刷新动作
     */
    private void finishLoadingDelayed() {
        // Each call posts a new runnable that stops the list refresh after 1000 ms.
        listView.postDelayed(new LoadingFinishRunnable(), 1000);
    }

    /**
     * 加载完成的任务
     */
    private class LoadingFinishRunnable implements Runnable {
        @Override
        public void run() {
            listView.stopRefresh();
        }
    }

    /**
     * 套用列表数据
     */
    private void applyListData(InformationMonitoringListParseBean parseBean) {
        // With auditOpen 0 the method stops here, leaving the counts, auditor details and list as
        // they were.
        auditOpen = parseBean.auditOpen;
        if (auditOpen == 0) {
            return;
        }
        auditMobile = parseBean.auditMobile;
        auditName = parseBean.auditName;
        applyStatistic(parseBean);
        // Page 0 replaces the list and later pages append; e.g. 10 items on page 0 then 5 on page
        // 1 leave 15 rows.
        if (auditOpen == 1 && parseBean.data != null) {
            if (pageNo == 0) {
                dataList.clear();
            }
            dataList.addAll(parseBean.data);
            int dataSize = parseBean.data.size();
            // The list is empty only when the first page returned no items, since later pages only
            // add.
            if (dataList.size() == 0) { // 无数据显示状态提示文字
                statusTipText.setVisibility(View.VISIBLE);
                statusTipText.setText(R.string.information_status_tip_no_data);
            } else { // 有数据隐藏状态提示文字
                statusTipText.setVisibility(View.GONE);
                listView.setRefreshEnable(true);
                // dataSize counts this page only: a page of 11 enables load more, a page of 10
                // disables it.
                if (dataSize > 10) { // 数据大于10才显示加载更多
                    listView.setLoadMoreEnable(true);
                } else {
                    listView.setLoadMoreEnable(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 套用数量统计数据
     */
    private void applyStatistic(InformationMonitoringListParseBean parseBean) {
        if (parseBean == null || parseBean.statistic == null) {
            return;
        }
        listView.setRefreshEnable(true);
        // Kept for the count screen opened from onClick; the header shows today's hidden and
        // audited counts.
        statistic = parseBean.statistic;
        hideMsgValue.setText(parseBean.statistic.hide_today);
        auditMsgValue.setText(parseBean.statistic.audit_today);
    }

    /**
     * 隐藏或开启的确认监听
     */
    private class ShieldConfirmListener implements ConfirmDialog.ConfirmCallback {
        public void onCancel() {
        }

        public void onComfirm() {
            // Flips the current status: 1 becomes 0 (hide) and anything else becomes 1 (show).
            targetStatus = shieldStatus == 1 ? 0 : 1;
            String id;
            // A timeline row is addressed by its timeline id, a reply row by its reply id.
            if (selectedData.timeline != null) {
                id = selectedData.timeline.timelineid;
            } else {
                id = selectedData.reply.replyid;
            }
            requestOpen(id);
        }
    }

    /**
     * 操作选项监听
     */
    private class ItemOptionListener implements ListDialog.DialogItemListener {
        @Override
        public void onSelected(int pos, String text) {
            if (pos == 0) {
                // Captures the status now, so showShieldConfirm picks the hide or show title from
                // it.
                shieldStatus = selectedData.reply != null ? selectedData.reply.status : selectedData.timeline.status;
                showShieldConfirm();
            } else if (pos == dialogItems.size() - 1) {
                // 快捷评论
                String id, timelineId, nick, checkinid;
                if (selectedData.reply != null) {
                    id = selectedData.reply.replyid;
                    timelineId = selectedData.reply.timelineid;
                    nick = selectedData.reply.nick;
                    checkinid = selectedData.reply.checkinid;
                } else {
                    // For a timeline row the checkin id is passed in the reply-id slot of
                    // openQuickReply.
                    id = selectedData.timeline.checkinid;
                    timelineId = selectedData.timeline.timelineid;
                    nick = selectedData.timeline.nick;
                    checkinid = selectedData.timeline.checkinid;
                }
                openQuickReply(id, timelineId, nick, checkinid);
            }
        }
    }

    /**
     * 回复选项点击监听
     */
    private class ReplyOptionListener implements ListDialog.DialogItemListener {
        @Override
        public void onSelected(int pos, String text) {
            // Position 0 replies to the tapped reply; any other position opens the link found in
            // its text.
            if (pos == 0) { // 回复
                pendingContent = replyContent;
                openQuickReply(clickedReply2.replyid, clickedReply2.timelineid, clickedReply2.nick, clickedReply2.checkinid);
            } else { // 打开网页
                TitleBarUtils.openUrl(InformationMonitoringAty.this, replyContent);
            }
        }
    }

}
