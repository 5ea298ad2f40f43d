/*
 * Shows a paged list of either class or community notification messages, picked by the "type"
 * intent extra ("1" class, "2" community). Pages are read from PublicMessageCache on background
 * AsyncTasks and shown through a MessageListAdapter that is built on the first non-empty page.
 * Pull-to-refresh resets pageIndex to 1, auto-load increments it, and every page lands in the
 * shared messages list. Tapping a row opens a ListDialog menu chosen by the message's dataType,
 * leading to reply, detail, confirmed delete or report. Class deletes go to the server and finish
 * in ResponseHandler, community deletes only touch the list and cache, and both repaint through
 * MessageHandler.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.MessageListAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;

import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表页
 */
public class MessageListActivity extends FrameBaseActivity {

    /**
     * Message code whose only handling, in MessageHandler, is a notifyDataSetChanged on the
     * adapter.
     */
    private static final int REFRESH_MESSAGE_WHAT = 9527;
    private static final int PAGE_SIZE = 20;
    private RefreshListView listView;
    private View emptyView;
    private View backButton;
    private MessageListAdapter adapter;
    /**
     * Backing list handed to the adapter when it is created; it is only cleared, appended to or
     * removed from in place, never reassigned, so the adapter keeps seeing the same object.
     */
    private List<ClassAndCommunityMessageBean> messages = new ArrayList<>();
    /**
     * Overwritten in processBiz from the intent; "1" means class messages, anything else takes the
     * community branch in loadPage, while showMessages and the title only react to "1" or "2".
     */
    private String messageType = "1";
    private TextView titleView;
    /**
     * Three menus, built lazily on first use and then reused; each show installs a fresh item
     * listener bound to the tapped message.
     */
    private ListDialog replyDialog;
    private ListDialog detailDialog;
    private ListDialog deleteDialog;
    private DialogConfirmBean confirmBean;
    private Handler handler;
    /**
     * Set by a row or avatar tap; deleteMessage and ResponseHandler use it to know which entry to
     * drop from messages.
     */
    private ClassAndCommunityMessageBean selectedMessage = null;
    private String[] reportReasons;
    /**
     * One callback serves both delete and report requests; onSuccess tells them apart by
     * callbackWhat.
     */
    private HttpCallback requestCallback = new ResponseHandler();
    /**
     * One-based page number sent to the cache; page 1 replaces the list, higher pages append.
     */
    private int pageIndex = 1;
    /**
     * Filled from preferences inside loadPage's background task and also read by the read-status
     * task in processBiz.
     */
    private String openId;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.home_message_activity);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.imgBack);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.text_title);
        listView = (RefreshListView) findViewById(R.id.listMessages);
        emptyView = findViewById(R.id.rel_empty);
        ((TextView) backButton.findViewById(R.id.text_back)).setText(R.string.classguide3);
        listView.setFooterDividersEnabled(false);
        listView.setRefreshEnabled(true);
        listView.setAutoLoadEnabled(true);
        AppUtils.bindScrollToTop(findViewById(R.id.fl_title_bar), listView);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        listView.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so onPostExecute clears the old rows before adding the fresh
                // ones.
                pageIndex = 1;
                loadPage(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request and not rolled back, so an empty page still leaves the
                // counter advanced.
                pageIndex++;
                loadPage(pageIndex);
            }
        });
    }

    @Override
    protected void processBiz() {
        // Created before any load or click so refresh and delete messages always have a handler to
        // post to.
        handler = new MessageHandler(this);
        messageType = getIntent().getStringExtra("type");
        // 清空未读消息,重置为0
        SharedPrefs.putString("UNRENADMESS", "0");

        // 更新title内容
        if ("1".equals(messageType)) {
            titleView.setText(R.string.class_news);
        } else if ("2".equals(messageType)) {
            titleView.setText(R.string.community_news);
        }

        listView.setAdapter(adapter);
        // First load uses pageIndex, which is still 1 here.
        loadPage(pageIndex);

        // Order matters: the index the user picks in showReportDialog is used directly as an index
        // into this array by reportMessage.
        reportReasons = new String[]{
                getString(R.string.huatidetail_jubao_1), getString(R.string.huatidetail_jubao_2),
                getString(R.string.huatidetail_jubao_3), getString(R.string.huatidetail_jubao_4)};

        // Off the main thread, passes a bean with isRead 0 plus openId to the cache's read-update
        // for the current message type; other types do nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ClassAndCommunityMessageBean msgBean = new ClassAndCommunityMessageBean();
                msgBean.isRead = 0;
                if ("1".equals(messageType)) {
                    PublicMessageCache.getInstance().updateClassMessageRead(msgBean, openId);
                } else if ("2".equals(messageType)) {
                    PublicMessageCache.getInstance().updateCommunityMessageRead(msgBean, openId);
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending refresh posts, including the 200 ms delayed one from a row tap.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the back button end here, returning result code 5001 to the
        // caller.
        setResult(5001);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.bg_layout:
                // Each row carries its bean as the view tag; a row without one ignores the tap.
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
                if (selectedMessage == null) {
                    break;
                }
                onMessageClick(selectedMessage);

                if ("1".equals(messageType)) {
                    UmengUtils.onEvent(this, getString(R.string.event_message_class_msg_item_click));
                } else if ("2".equals(messageType)) {
                    UmengUtils.onEvent(this, getString(R.string.event_message_community_msg_item_click));
                }
                // Marks the status only on the in-memory bean; the delayed refresh repaints the
                // row 200 ms later, after the menu has opened.
                selectedMessage.status = "2";
                handler.sendEmptyMessageDelayed(REFRESH_MESSAGE_WHAT, 200);
                break;
            case R.id.textTitle:
                // 点击头像打开用户空间
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag(R.id.image);
                if (selectedMessage != null) {
                    int dataType = selectedMessage.dataType;
                    // Because && binds tighter than ||, dataType 1 or 11 needs a non-empty
                    // memberid, while dataType 29 always passes; e.g. dataType 29 with memberid ""
                    // still opens the user page.
                    if (!TextUtils.isEmpty(selectedMessage.memberid) && (1 == dataType || 11 == dataType) || 29 == dataType) {
                        Intent userIntent = new Intent();
                        userIntent.putExtra("targetid", selectedMessage.memberid);
                        userIntent.putExtra("showName", selectedMessage.nick);
                        userIntent.putExtra("showIconUrl", selectedMessage.photo);

                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_USER_NAME", selectedMessage.nick);
                        bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(selectedMessage.memberid));
                        userIntent.putExtras(bundle);

                        IntentHelper.setUserHomeTarget(this, userIntent);
                        IntentUtils.startActivity(this, userIntent);
                    }
                }
                break;
        }
    }

    private class MessageHandler extends Handler {
        // 1. 使用弱引用防止Handler持有外部类实例导致内存泄漏
        private WeakReference<Context> contextRef;

        public MessageHandler(Context context) {
            this.contextRef = new WeakReference<>(context); // 弱引用Activity
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() == null) { // Activity已销毁,直接返回
                return;
            }
            if (msg.what == REFRESH_MESSAGE_WHAT) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadPage(int page) {
        // The cache read runs in doInBackground; onPostExecute runs on the main thread, so all
        // list and view changes happen there.
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                openId = SharedPrefs.getString("openid", "");
                if ("1".equals(messageType)) {
                    return PublicMessageCache.getInstance().getClassMessagesPage(openId, page);
                } else {
                    return PublicMessageCache.getInstance().getCommunityMessagesPage(openId, page);
                }
            }

            @Override
            protected void onPostExecute(List list) {
                super.onPostExecute(list);
                // Stops both header and footer animations whatever the result, including an empty
                // page.
                finishRefresh();
                if (list != null && !list.isEmpty()) {
                    // A page-1 result replaces everything; e.g. a refresh returning 20 items
                    // clears the old rows and adds the 20.
                    if (page <= 1) {
                        messages.clear();
                    }
                    messages.addAll(list);
                    // A full page (20 or more items) means more may exist; e.g. 12 items turns
                    // load-more off and shows the no-more-data footer.
                    if (list.size() > 19) {
                        listView.setLoadMoreEnabled(true);
                        listView.setNoMoreData(false);
                    } else {
                        listView.setLoadMoreEnabled(false);
                        listView.setNoMoreData(true);//正在加载在底部不显示问题
                    }

                    showMessages(messages);
                } else {
                    // For an empty result the empty view is shown only if nothing was loaded
                    // before; e.g. page 3 coming back empty after 40 rows keeps the list visible
                    // and just turns load-more off.
                    if (null == messages || messages.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    listView.setLoadMoreEnabled(false);
                }
            }
        }.execute();
    }

    /**
     * The first call creates the adapter on this list with mode 0 for class and 1 for community,
     * then attaches it; later calls only notify it of changes.
     */
    private void showMessages(List<ClassAndCommunityMessageBean> list) {
        if ("1".equals(messageType) && list != null) {
            if (adapter == null) {
                adapter = new MessageListAdapter(this, list, 0);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else if ("2".equals(messageType) && list != null) {
            if (adapter == null) {
                adapter = new MessageListAdapter(this, list, 1);
                listView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 完成下拉刷新或分页载入
     */
    private void finishRefresh() {
        listView.stopRefresh();//关闭下拉刷新头部动画
        listView.stopLoadMore();//关闭底部载入动画
    }

    /**
     * Menu type 1 or 2 gets reply, detail, delete and report; 3 or 4 gets detail and delete; any
     * other type only gets delete.
     */
    private void showActionMenu(final ClassAndCommunityMessageBean bean, final int type) {
        if (type == 1 || type == 2) {
            if (replyDialog == null) {
                replyDialog = new ListDialog(this);
                ArrayList<String> list = new ArrayList<>(4);
                list.add(getString(R.string.homemes_dailog_reply));
                list.add(getString(R.string.homemes_dailog_detail));
                list.add(getString(R.string.homemes_dailog_del));
                list.add(getString(R.string.homemes_dailog_jubao));
                replyDialog.setItems(list);
                addDialog(replyDialog);
            }
            // Positions follow the order the items were added above, so reordering those adds must
            // be matched here.
            ListDialog.ItemClickListener listener = new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    switch (pos) {
                        case 0: //跳转到回复页面
                            openReply(bean);
                            break;
                        case 1: //查看详情
                            onDetailAction(type, bean);
                            break;
                        case 2: //删除消息
                            confirmDelete(bean);
                            break;
                        case 3: // 举报
                            showReportDialog(bean);
                            break;
                    }
                }
            };

            // Replaced on every call because the dialog is cached, so the listener has to point at
            // the newly tapped bean and type.
            replyDialog.setOnItemClickListener(listener);

            replyDialog.show();
        } else if (type == 4 || type == 3) {
            if (detailDialog == null) {
                detailDialog = new ListDialog(this);
                ArrayList<String> list = new ArrayList<>(2);
                list.add(getString(R.string.homemes_dailog_detail));
                list.add(getString(R.string.homemes_dailog_del));
                detailDialog.setItems(list);
                addDialog(detailDialog);
            }
            ListDialog.ItemClickListener listener = new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    switch (pos) {
                        case 0: //查看详情
                            onDetailAction(type, bean);
                            break;
                        case 1: //删除消息
                            confirmDelete(bean);
                            break;
                    }
                }
            };

            detailDialog.setOnItemClickListener(listener);

            detailDialog.show();
        } else { //只提供删除功能
            if (deleteDialog == null) {
                deleteDialog = new ListDialog(this);
                ArrayList<String> list = new ArrayList<>(1);
                list.add(getString(R.string.homemes_dailog_del));
                deleteDialog.setItems(list);
                addDialog(deleteDialog);
            }
            ListDialog.ItemClickListener listener = new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    switch (pos) {
                        case 0: //删除消息
                            confirmDelete(bean);
                            break;
                    }
                }
            };

            deleteDialog.setOnItemClickListener(listener);

            deleteDialog.show();
        }
    }

    /**
     * Logs an analytics event for the current message type, then opens the class detail for types
     * 1 and 3 and the topic detail for types 2 and 4; other types only log.
     */
    private void onDetailAction(int type, ClassAndCommunityMessageBean bean) {
        if ("1".equals(messageType)) {
            UmengUtils.onEvent(this, getString(R.string.event_message_class_msg_item_click_detail));
        } else {
            UmengUtils.onEvent(this, getString(R.string.event_message_community_msg_item_click_detail));
        }
        if (type == 3 || type == 1) { //跳转到班级详情页
            openClassDetail(bean);
        }
        if (type == 2 || type == 4) { //跳转到社区详情页
            openTopicDetail(bean);
        }
    }

    /**
     * Starts the reply screen with request code 888; community replies also carry isReplyHuati and
     * the post id.
     */
    private void openReply(ClassAndCommunityMessageBean bean) {
        if (bean != null) {
            Intent intent = new Intent();
            intent.setClass(this, ClassChatDetailReplyAcitivity.class);
            intent.putExtra("checkinid", "");
            intent.putExtra("timelineid", String.valueOf(bean.timelineid));
            intent.putExtra("huatiReplyName", bean.nick);
            intent.putExtra("huatiReplyContent", bean.content);
            intent.putExtra("replyid", String.valueOf(bean.replyid));

            if (TextUtils.equals("1", messageType)) {
                UmengUtils.onEvent(this, getString(R.string.event_message_class_msg_item_click_reply));
            } else {
                UmengUtils.onEvent(this, getString(R.string.event_message_community_msg_item_click_reply));
                intent.putExtra("isReplyHuati", true);
                intent.putExtra("post_id", bean.postid);
            }

            IntentUtils.startActivityForResult(this, intent, 888);
        }
    }

    private void confirmDelete(final ClassAndCommunityMessageBean bean) {
        // The confirm text is set only once, but the click listener below is replaced each time so
        // it deletes the bean for this tap.
        if (confirmBean == null) {
            confirmBean = new DialogConfirmBean();
            confirmBean.mContent = getString(R.string.homemes_msg_del);
        }

        confirmBean.mOnClickBtn = new DialogClickListener() {
            @Override
            public void onClick(View v, int clickType) {
                switch (clickType) {
                    // Only click type 1 triggers the delete; any other button just closes the
                    // dialog.
                    case 1:
                        deleteMessage(bean);
                        break;
                }
            }
        };

        showDialogConfirm(confirmBean);
    }

    /**
     * Does nothing unless a row tap set selectedMessage. Class messages send a server delete keyed
     * by timelineid and are removed from the list only when ResponseHandler sees success;
     * community messages are removed from the list and cache at once.
     */
    private void deleteMessage(ClassAndCommunityMessageBean bean) {
        if (selectedMessage == null) {
            return;
        }
        if ("1".equals(messageType)) { //班级消息
            RequestParams rp = new RequestParams();
            rp.setShowLoading(this, true);
            rp.put("id", String.valueOf("" + bean.timelineid));
            HttpManager.getInstance().requestServer3Get(R.string.teacher_notice_delete, rp, requestCallback);
        } else { //社区消息
            ToastUtils.show(getString(R.string.chatdetail_tip3));
            messages.remove(selectedMessage);
            PublicMessageCache.getInstance().deleteClassMessages(bean.id);

            // The repaint is posted through the handler, so it happens on a later pass of the main
            // loop, not inside this call.
            handler.sendEmptyMessage(REFRESH_MESSAGE_WHAT);
        }
    }

    private void showReportDialog(final ClassAndCommunityMessageBean bean) {
        // The chosen index goes to reportMessage, and the thank-you toast shows right away,
        // without waiting for a server reply.
        new AlertDialog.Builder(this).setTitle(getString(R.string.usershow_jubao_tip))
                .setItems(reportReasons, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        reportMessage(bean, which);
                        dialog.dismiss();
                        ToastUtils.show(getString(R.string.huati_chatdetail_jubao_pop));
                    }
                }).create().show();
    }

    /**
     * Community messages send no report; the reason is added only when the index is inside
     * reportReasons.
     */
    private void reportMessage(ClassAndCommunityMessageBean msg, int reasonIndex) {
        if ("2".equals(messageType)) { //社区消息
            return;
        }
        if (msg == null) {
            return;
        }
        RequestParams rp = new RequestParams();
        if (msg != null) {
            rp.put("timelineid", msg.timelineid);
        }
        if (reasonIndex < reportReasons.length) {
            rp.put("reason", reportReasons[reasonIndex]);
        }
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_report, rp, requestCallback);
    }

    /**
     * Handles both delete endpoints the same way; a report response matches no case and only stops
     * the refresh animations.
     */
    private class ResponseHandler extends HttpCallback {

        @Override
        public void onSuccess(int callbackWhat, String result) {
            switch (callbackWhat) {
                case R.string.teacher_notice_delete:
                case R.string.api_teacher_notice_remove: {
                    BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
                    // Only errcode 0 counts as success; any other reply, or one that fails to
                    // parse, leaves the list unchanged and shows nothing.
                    if (bean != null && bean.errcode == 0) { //删除数据成功
                        ToastUtils.show(getString(R.string.chatdetail_tip3));
                        // Removes whatever selectedMessage points to when the reply arrives, and
                        // passes its id to the cache delete.
                        messages.remove(selectedMessage);
                        if (selectedMessage != null) {
                            PublicMessageCache.getInstance().deleteClassMessages(selectedMessage.id);
                        }
                        handler.sendEmptyMessage(REFRESH_MESSAGE_WHAT);
                    }
                }
                break;
            }

            // Runs for every response, so spinners stop even when the request was not a delete.
            finishRefresh();
        }

        @Override
        public void onFailure(int callbackWhat, Throwable error) {
            finishRefresh();
        }
    }

    // 按消息类型选择操作菜单
    private void onMessageClick(ClassAndCommunityMessageBean bean) {
        // Logs the bean's string form under the page name before choosing a menu.
        LogUtil.log(currentPageName, bean + "");
        if (bean != null) {
            // dataType 1 gives menu 1; 11, 20, 22 and 23 give menu 2; 26 gives menu 3; 29 gives
            // menu 4 when style is "5", otherwise 3; 3 to 6, 8 and 9 open nothing; any other value
            // is used as the menu type, so 2 gets the four-item menu and e.g. 7 gets delete only.
            switch (bean.dataType) {
                case 1:
                    showActionMenu(bean, 1);
                    break;
                case 8:
                case 9:
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    break;
                case 11:
                case 20:
                    showActionMenu(bean, 2);
                    break;
                case 22:
                case 23:
                    showActionMenu(bean, 2);
                    break;
                case 26:
                    showActionMenu(bean, 3);
                    break;
                case 29:
                    if ("5".equals(bean.style)) {
                        showActionMenu(bean, 4);
                    } else {
                        showActionMenu(bean, 3);
                    }

                    break;
                default: { //其他消息按其类型显示菜单
                    showActionMenu(bean, bean.dataType);
                }
            }
        }
    }

    /**
     * Only timelineid is filled on the CheckinClassBean; the back label is set to the class news
     * title.
     */
    private void openClassDetail(ClassAndCommunityMessageBean bean) {
        CheckinClassBean checkinBean = new CheckinClassBean();
        Intent intPinglun = new Intent(this, ClassChatDetailActivity.class);
        if (bean != null) {
            checkinBean.timelineid = String.valueOf(bean.timelineid);
        }
        intPinglun.putExtra("classInfo", checkinBean);
        intPinglun.putExtra("backString", getString(R.string.class_news));
        IntentUtils.startActivity(this, intPinglun);
    }

    private void openTopicDetail(ClassAndCommunityMessageBean bean) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        // The topic id is built as postid and plateid joined by "___".
        intent.putExtra("id", bean.postid + "___" + bean.plateid);
        intent.putExtra("COMMUNITY_IS_NEW", true);
        intent.putExtra("backString", getString(R.string.community_news));
        IntentUtils.startActivity(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reply screen's result (request 888) is not acted on here; only the base class sees
        // it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
