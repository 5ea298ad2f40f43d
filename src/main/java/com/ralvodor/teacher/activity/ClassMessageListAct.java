/*
 * Shows cached class system messages for the current openid in a list that loads more on demand.
 * The list is filled either page by page or, when SHOW_UNREAD_CLASS_MESSAGE is true, as one batch
 * of unread messages. Both loaders read PublicMessageCache in the background and update the shared
 * messages list on the UI thread; the adapter wraps that list by reference. Opening the screen
 * also marks messages read in the cache and then posts ChatNewMessageEvent. Row taps open a member
 * chat or a class chat depending on dataType, and delete removes the row from both the cache and
 * the list.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.MessageListAdapter;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.swipelayout.util.Attributes;

import java.util.ArrayList;
import java.util.List;

import app.data.prefs.SharedPrefs;

/**
 * 班级系统消息列表
 */

public class ClassMessageListAct extends FrameBaseActivity {
    private CusRelativeLayoutOnlyTitle titleBar;
    private static final int REQUEST_CODE = 9527;
    /**
     * 1-based page number. Load-more increments it before loading, so the first load-more requests
     * page 2.
     */
    private int pageIndex = 1;
    /**
     * Expected rows per page. A page with fewer rows turns load-more off.
     */
    private static final int PAGE_SIZE = 20;
    private RefreshListView listView;
    private MessageListAdapter adapter;
    /**
     * Passed to the adapter as-is, so loaders clear and append in place rather than replacing the
     * list object.
     */
    private List<ClassAndCommunityMessageBean> messages = new ArrayList<ClassAndCommunityMessageBean>();
    private ClassAndCommunityMessageBean selectedMessage;
    /**
     * Filled from prefs inside the loaders' background work, and passed to the cache by
     * markMessagesRead.
     */
    private String openId;
    private RelativeLayout emptyView;
    private boolean showUnreadOnly;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_class_message_list);

    }

    @Override
    protected void findViewById() {
        titleBar = mFindViewById(R.id.rel_parent);
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.titleBar.setBackgroundResource(R.color.white);
        listView = (RefreshListView) findViewById(R.id.iv_message_list);
        emptyView = (RelativeLayout) findViewById(R.id.rel_empty);
        // Hidden until a load or delete leaves nothing to show.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        titleBar.backButton.setOnClickListener(this);
        listView.setRefreshListener(new RefreshListView.RefreshListener() {

            // setupList turns pull refresh off; only load-more is acted on.
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The counter advances before the load. If the page comes back empty, load-more is
                // switched off.
                pageIndex++;
                loadMessages(pageIndex);
            }
        });
    }

    private void finishRefreshing() {
        // 隐藏下拉刷新和上拉加载更多
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Loads one page from the cache off the UI thread. Page 1 or lower replaces the list contents;
     * later pages append.
     */
    private void loadMessages(final int pageNumber) {
        AsyncTask<Void, Void, List<ClassAndCommunityMessageBean>> loadData = new AsyncTask<Void, Void, List<ClassAndCommunityMessageBean>>() {
            protected List<ClassAndCommunityMessageBean> doInBackground(Void... params) {
                openId = SharedPrefs.getString("openid", "");
                // 异步加载数据
                return PublicMessageCache.getInstance().getClassMessagesPage(openId, pageNumber);
            }

            protected void onPostExecute(List<ClassAndCommunityMessageBean> newMessages) {
                super.onPostExecute(newMessages);

                finishRefreshing();

                // An empty page keeps any rows already shown, and shows the empty view only when
                // nothing has been loaded. In both cases load-more is switched off.
                if (newMessages == null || newMessages.isEmpty()) {
                    if (messages != null && !messages.isEmpty()) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.setPullLoadEnable(false);
                    listView.setNoMoreData(true);
                    return;
                }

                // 如果是第一页，将数据集清空
                if (pageNumber <= 1) {
                    messages.clear();
                }

                messages.addAll(newMessages);
                LogUtil.debug("messages=" + messages.toString());

                // 如果新读取的数据比一页的数据量少，说明已经加载完了所有的数据
                if (newMessages.size() > (PAGE_SIZE - 1)) {
                    listView.setPullLoadEnable(true);
                    listView.setNoMoreData(false);
                } else {
                    listView.setPullLoadEnable(false);
                    listView.setNoMoreData(true);
                }

                refreshAdapter();
            }
        };

        loadData.execute();
    }

    @Override
    protected void processBiz() {
        // Defaults to the paged view when the extra is absent.
        showUnreadOnly = getIntent().getBooleanExtra("SHOW_UNREAD_CLASS_MESSAGE", false);
        setupList();

        if (showUnreadOnly) {
            //只显示未读消息
            titleBar.titleText.setText(R.string.newmsg_class);
            loadUnreadMessages();
        } else {
            titleBar.titleText.setText(R.string.message_list);
            // 读取数据库中的内容
            loadMessages(pageIndex);
        }

        // Runs on every open, whichever loading mode was chosen.
        markMessagesRead();
    }

    /**
     * Replaces the list with all unread messages at once. Paging does not apply, so load-more
     * stays off even when rows are found.
     */
    private void loadUnreadMessages() {
        AsyncTask<Void, Void, List<ClassAndCommunityMessageBean>> loadData = new AsyncTask<Void, Void, List<ClassAndCommunityMessageBean>>() {
            @Override
            protected List<ClassAndCommunityMessageBean> doInBackground(Void... params) {
                openId = SharedPrefs.getString("openid", "");
                return PublicMessageCache.getInstance().getUnreadClassMessages(openId);
            }

            @Override
            protected void onPostExecute(List<ClassAndCommunityMessageBean> newMessages) {
                super.onPostExecute(newMessages);

                finishRefreshing();

                if (newMessages == null || newMessages.isEmpty()) {
                    if (messages != null && !messages.isEmpty()) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.setPullLoadEnable(false);
                    listView.setNoMoreData(true);
                    return;
                }

                messages.clear();
                messages.addAll(newMessages);
                LogUtil.debug("loadUnreadData->messages=" + messages.toString());

                listView.setPullLoadEnable(false);
                listView.setNoMoreData(true);

                refreshAdapter();
            }
        };
        loadData.execute();
    }

    private void markMessagesRead() {
        AsyncTask<Void, Void, Void> saveData = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A fresh bean carrying only isRead = 0 is passed with openId; the cache call
                // decides which rows it updates.
                ClassAndCommunityMessageBean message = new ClassAndCommunityMessageBean();
                // 改为已读
                message.isRead = 0;
                PublicMessageCache.getInstance().updateClassMessageRead(message, openId);
                return null;
            }

            protected void onPostExecute(Void result) {
                // Posted only after the background update has returned.
                EventBus.post(new ChatNewMessageEvent());
            }
        };
        saveData.execute();
    }

    private void setupList() {
        // Load-more triggers automatically on scroll, while pull-to-refresh stays disabled.
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(false);

        adapter = new MessageListAdapter(this, messages);
        // Single mode keeps at most one swiped row open at a time.
        adapter.setMode(Attributes.Mode.Single);
        listView.setAdapter(adapter);
    }

    private void refreshAdapter() {
        adapter.refreshData();
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Result code 5001 is returned whether the user leaves by hardware back or by the title
        // back button.
        setResult(5001);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;

        case R.id.imgIcon:
        case R.id.textTitle:
            // The title view carries the bean as its plain tag, while the icon carries it under
            // the R.id.image key.
            if (v.getId() == R.id.textTitle) {
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
            } else {
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag(R.id.image);
            }
            if (selectedMessage == null) {
                break;
            }
            int dataType = selectedMessage.dataType;
            // Precedence groups this as (memberid present and dataType 1 or 11) or dataType 29. So
            // dataType 29 proceeds even without a memberid, while dataType 11 without a memberid
            // does not.
            if (!TextUtils.isEmpty(selectedMessage.memberid) && (1 == dataType || 11 == dataType) || 29 == dataType) {
                Intent intent = new Intent();
                intent.putExtra("targetid", selectedMessage.memberid);
                intent.putExtra("showName", selectedMessage.nick);
                intent.putExtra("showIconUrl", selectedMessage.photo);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_USER_NAME", selectedMessage.nick);
                bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(selectedMessage.memberid));
                intent.putExtras(bundle);
                IntentHelper.start(this, intent);
                IntentUtils.startActivity(this, intent);
            }
            break;
        case R.id.bg_layout:
            // A row without a tagged bean is ignored.
            selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
            if (selectedMessage == null) {
                break;
            }

            openMessage(selectedMessage);
            UmengUtils.trackEvent(this, getString(R.string.event_message_class_msg_item_click));

            // Only the in-memory bean is updated here.
            selectedMessage.status = "2";
            break;
        case R.id.lin_delete:
            UmengEventTracker.getInstance().trackNewMsg(this, 0);
            selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
            deleteMessage(selectedMessage);
            break;
        default:
            break;
        }
    }

    private void openMessage(ClassAndCommunityMessageBean selectedMessage) {
        UmengEventTracker.getInstance().trackNewMsg(this, 1);
        UmengUtils.trackEvent(this, getString(R.string.event_message_class_msg_item_click_detail));

        LogUtil.debugTag(currentPageName, "" + selectedMessage);
        if (selectedMessage == null) {
            return;
        }
        // Only dataType 1 and 29 open the class chat. Every other type is tracked but opens
        // nothing.
        switch (selectedMessage.dataType) {
        case 1:
        case 29:
            openClassChat(selectedMessage);
            break;
        default:
            break;
        }

    }

    /**
     * Sends ClassChatDetailActivity a bean holding only the timelineid, converted to a string.
     */
    private void openClassChat(ClassAndCommunityMessageBean selectedMessage) {
        CheckinClassBean classBean = new CheckinClassBean();
        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        if (selectedMessage != null) {
            classBean.timelineid = String.valueOf(selectedMessage.timelineid);
        }
        intent.putExtra("classInfo", classBean);
        intent.putExtra("backString", getString(R.string.class_news));
        IntentUtils.startActivity(this, intent);
    }

    /**
     * Deletes from the cache by id on the UI thread, removes the same bean from the list, and
     * refreshes the adapter. The empty view is then shown only if no rows remain.
     */
    private void deleteMessage(ClassAndCommunityMessageBean msg) {
        if (msg == null) {
            return;
        }
        PublicMessageCache.getInstance().deleteClassMessages(msg.id);
        if (messages != null) {
            messages.remove(msg);
        }
        adapter.refreshData();
        if (messages == null || messages.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... params) {

    }
}
