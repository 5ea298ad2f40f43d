/*
 * Shows class messages in one of two modes, picked by the "SHOW_UNREAD_CLASS_MESSAGE" extra:
 * unread only, or a paged full list. Loading, unread loading and marking as read each run as a
 * separately started task. processBiz starts the load and then marks everything read, in either
 * mode. Clicks are dispatched by view id, and the clicked message bean comes from the view's tag.
 * The list given to the adapter is the same messageList that deletion edits. Leaving the screen
 * always reports result 5001.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.adapter.MessageListAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.igexin.PushManager2;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.swipelayout.util.Attributes;

import java.util.ArrayList;
import java.util.List;

public class ClassMessageListAct extends FrameBaseActivity {

    private static final int REQUEST_CODE = 9527;
    private static final int PAGE_SIZE = 20;

    /**
     * Page number for the full list, starting at 1. It is only passed to loadPage in processBiz.
     */
    private int page = 1;
    private boolean showUnreadOnly;
    private CusRelativeLayoutOnlyTitle titleBar;
    private RefreshListView listView;
    private RelativeLayout emptyView;
    private ClassAndCommunityMessageBean selectedBean;
    private MessageListAdapter adapter;
    private String className;
    /**
     * This same list reference is handed to the adapter. Removals here are followed by
     * adapter.updateData() so the rows match.
     */
    private List<ClassAndCommunityMessageBean> messageList = new ArrayList<>();

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_class_message_list);
    }

    @Override
    public void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.titleBar.setBackgroundResource(R.color.white);

        listView = (RefreshListView) findViewById(R.id.iv_message_list);
        emptyView = (RelativeLayout) findViewById(R.id.rel_empty);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        titleBar.backButton.setOnClickListener(this);
        listView.setRefreshListener(new RefreshListener(this));
    }

    private void loadPage(int page) {
        new LoadPageTask(this, page).execute();
    }

    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void processBiz() {
        showUnreadOnly = getIntent().getBooleanExtra("SHOW_UNREAD_CLASS_MESSAGE", false);
        setupAdapter();
        if (showUnreadOnly) {// 分别处理所有和未读
            titleBar.titleText.setText(R.string.newmsg_class);
            loadUnreadMessages();
        } else {
            titleBar.titleText.setText(R.string.message_list);
            loadPage(page);
        }
        // Runs in both modes, right after the load task has been started.
        markAllRead();

        EventBus.post(new ChatNewMessageEvent());
    }

    private void loadUnreadMessages() {
        new LoadUnreadTask(this).execute();
    }

    private void markAllRead() {
        new MarkReadTask(this).execute();
    }

    private void setupAdapter() {
        listView.setPullRefreshEnabled(true);
        // Pull-to-refresh stays on, while pulling up to load more is turned off.
        listView.setPullLoadEnabled(false);
        adapter = new MessageListAdapter(this, messageList);
        adapter.setMode(Attributes.Mode.Single);

        listView.setAdapter(adapter);
    }

    private void refreshAdapter() {
        adapter.updateData();
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the title-bar back button (via onClick) return 5001 to the
        // caller.
        setResult(5001);
        finish();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.textTitle:
            case R.id.imgIcon:
                // The title text stores its bean as the plain tag. The icon stores it under the
                // R.id.image tag key.
                if (view.getId() == R.id.textTitle) {
                    selectedBean = ((ClassAndCommunityMessageBean) view.getTag());
                } else {
                    selectedBean = ((ClassAndCommunityMessageBean) view.getTag(R.id.image));
                }
                if (selectedBean != null) {
                    int dataType = selectedBean.dataType;
                    // Type 1 or 11 opens the user page only when memberid is non-empty. Type 29
                    // opens it regardless. For example, type 11 with an empty memberid does
                    // nothing, while type 29 with an empty memberid opens with an empty targetid.
                    if ((!TextUtils.isEmpty(selectedBean.memberid) && (1 == dataType || 11 == dataType))
                            || 29 == dataType)
                    {
                        Intent userDetailIntent = new Intent(this, UserHomeShowAty.class);
                        userDetailIntent.putExtra("targetid", selectedBean.memberid);
                        userDetailIntent.putExtra("showName", selectedBean.nick);
                        userDetailIntent.putExtra("showIconUrl", selectedBean.photo);
                        IntentUtils.startActivity(this, userDetailIntent);
                    }
                }
                break;
            case R.id.bg_layout:
                selectedBean = ((ClassAndCommunityMessageBean) view.getTag());
                if (selectedBean != null) {
                    onMessageItemClick(selectedBean);
                    UmengUtils.onEvent(ClassMessageListAct.this, getString(R.string.event_message_class_msg_item_click));
                    // Marks the bean as read ("2") in memory only. No adapter refresh follows
                    // here.
                    selectedBean.status = "2";
                }
                break;
            case R.id.lin_delete:
                // Tracking code 0 is used for delete. onMessageItemClick uses 1 for opening an
                // item.
                ActionTracker.getInstance().onClassMessageAction(this, 0);
                selectedBean = ((ClassAndCommunityMessageBean) view.getTag());
                deleteMessage(selectedBean);
                break;
        }
    }

    private void onMessageItemClick(ClassAndCommunityMessageBean bean) {
        ActionTracker.getInstance().onClassMessageAction(this, 1);
        UmengUtils.onEvent(ClassMessageListAct.this, getString(R.string.event_message_class_msg_item_click_detail));
        LogUtil.log(currentPageName, bean + "");

        if (bean == null) {
            return;
        }

        // Only types 1 and 29 open the class chat. Other types, such as 11, stop after tracking
        // and logging.
        switch (bean.dataType) {
            case 1:
            case 29:
                openClassDetail(bean);
                break;
        }
    }

    private void openClassDetail(ClassAndCommunityMessageBean bean) {
            // Only timelineid is filled in, converted to a string. The other fields of classInfo
            // stay at their defaults.
            CheckinClassBean classInfo = new CheckinClassBean();
            Intent classIntent = new Intent(this, ClassChatDetailActivity.class);
            if(bean!=null){
                classInfo.timelineid = String.valueOf(bean.timelineid);
            }
            classIntent.putExtra("classInfo", classInfo);
            classIntent.putExtra("backString", getString(R.string.class_news));
            IntentUtils.startActivity(this, classIntent);
    }

    private void deleteMessage(ClassAndCommunityMessageBean bean) {
        if (bean != null) {
            // The message is removed through PushManager2 by its id before being dropped from the
            // local list.
            PushManager2.getInstance().deleteMessage(bean.id);
            if (messageList != null) {
                messageList.remove(bean);
            }
            adapter.updateData();
            // Swaps to the empty view once the last message is deleted. Otherwise the list is
            // shown.
            if (messageList == null || messageList.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

}
