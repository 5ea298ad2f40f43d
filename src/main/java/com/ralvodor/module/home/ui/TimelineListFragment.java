/*
 * Shows the class timeline as a pull-to-refresh list and hands all loading, paging and item
 * updates to a ClassTimelinePresenter. The presenter is built in initPresenter, and every
 * listener, event handler and the broadcast receiver calls it. Local broadcasts about posts being
 * sent update a sending-status area or reload the list. Methods named onEvent and
 * onEventMainThread take refresh requests, replies and new-message notices. Resume, pause and
 * show/hide changes start or stop the presenter's banner scrolling.
 */
package com.ralvodor.module.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.module.home.classtimeline.ClassTimelinePresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.util.LogUtil;

import java.util.ArrayList;

import pull.pullableview.RefreshLayout;

/**
 * 班级动态列表
 */
public class TimelineListFragment extends BaseListFragment<RefreshLayout> {

    // 是否已隐藏
    public boolean hidden = false;
    // 发送中的入口
    public View outboxContainer;
    /**
     * Set only in initPresenter, so the pull listeners, event handlers and receiver need it to
     * have run before they fire.
     */
    private ClassTimelinePresenter presenter;
    // 发送中
    private BroadcastReceiver receiver = new PublishUpdateReceiver();

    public ClassTimelinePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated against the container for layout params but not attached, because the caller
        // attaches the returned root.
        View root = inflater.inflate(R.layout.timeline_list_fragment, container, false);
        outboxContainer = root.findViewById(R.id.outbox_container);
        // These base-class fields are found by the wallet module's ids, so the layout must contain
        // those ids.
        listView = (RefreshLayout) root.findViewById(com.ralvodor.wallet.R.id.listView);
        emptyView = root.findViewById(com.ralvodor.wallet.R.id.ly_load_empty);
        loadingView = (ViewGroup) root.findViewById(com.ralvodor.wallet.R.id.ly_loading);
        loadFailView = root.findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
        // Pull-down triggers onRefresh and pull-up triggers onLoadMore in the listener set in
        // setListeners.
        listView.setPullDownEnabled(true);
        listView.setPullUpEnabled(true);
        return root;
    }

    @Override
    protected void setListeners() {
        outboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), OutBoxActivity.class));
            }
        });
        listView.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.resetAndLoad();
            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage();
            }
        });

        // 监听发送中的广播
        IntentFilter intent = new IntentFilter();
        // The first two actions both refresh the sending status, and the third marks the end of
        // sending and reloads the list.
        intent.addAction("android.ralvodor.publishdetail.viewUpdate");
        intent.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        intent.addAction("android.ralvodor.publishdetail.ENDUPDATE");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive. It must be matched by the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intent);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so no broadcast reaches the presenter while the view is torn
        // down.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    protected void initPresenter() {
        presenter = new ClassTimelinePresenter(this);
        presenter.init();
        // The fragment is put into its loading state while the presenter's first load runs.
        showLoading(true);

        // Requests the class list from the shared manager, passing the two flags as they stand.
        KindergartenDataManager.getInstance().requestClassList(true, false);
    }

    // 显示/隐藏时通知 presenter
    private void togglePresenter(boolean isResumed) {
        // True resumes banner scrolling and false pauses it. It is called from onResume, onPause
        // and onHiddenChanged.
        if (isResumed) {
            presenter.resumeBannerScroll();
        } else {
            presenter.pauseBannerScroll();
        }
    }

    @Override
    public void onResume() {
        togglePresenter(true);
        // Runs on every resume, not only the first.
        presenter.onResumeRefresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        togglePresenter(false);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Show and hide through a fragment transaction do not call onPause or onResume, so the
        // banner is toggled here as well. The flag is kept in a public field for outside readers.
        this.hidden = hidden;
        togglePresenter(!hidden);
    }

    public void onEventMainThread(RefreshClassChatEvent event) {
        LogUtil.log("RefleshClassChatListEvent", "刷新班级动态界面");
        // Runs on the main thread, so the reload may touch views directly.
        presenter.resetAndLoad();
    }

    public void onEvent(TimelineReplyBean bean) {
        presenter.getTimelineDelegate().submitReply(bean);
    }

    public void onEvent(ChatNewMessageEvent event) {
        presenter.loadNewMessageNum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no intent is ignored before the request code is checked, even for 888.
        if (data == null) {
            return;
        }
        if (requestCode == 888) {

            ClassChatDetailBean detailBean = data.getParcelableExtra("ClassChatDetailBean");
            if (detailBean != null) {
                // Only the list bean inside the returned detail goes to the presenter. A missing
                // extra changes nothing.
                presenter.onClassChatUpdated(detailBean.getClassChatListBean());
            }

        }
    }

    /**
     * 接收发送中更新
     */
    private class PublishUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            // When the intent is null, action and bean stay null, neither branch matches, and only
            // the log line runs.
            String action = null;
            ArrayList bean = null;
            if (data != null) {
                action = data.getAction();
                // Read as a raw ArrayList and may be null. It is passed as is to
                // showSendingStatus.
                bean = (ArrayList) data.getSerializableExtra("chatdetailPublishs");
            }

            if ("android.ralvodor.publishdetail.viewUpdate".equals(action)
                    || "android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) {
                presenter.showSendingStatus(bean);
            } else if ("android.ralvodor.publishdetail.ENDUPDATE".equals(action)) {
                presenter.resetAndLoad();
            }
            LogUtil.log("收到广播，" + action + "，图片视频内容" + bean);
        }
    }


}
