/*
 * Loads the paged list of past topics into a refreshable list and opens a topic's detail screen
 * when one is tapped. The constructor wires the list view, adapter and refresh listener. Refresh
 * and start() reset page to 1, load more increments it, and every path goes through loadHistory,
 * which requests ten topics per page. Results replace the adapter contents on page one and are
 * appended otherwise; a failed later page steps page back so the next load more retries it.
 */
package com.ralvodor.module.home.topic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.ralvodor.hottopic.TopicHistoryAdapter;
import com.ralvodor.hottopic.TopicHistoryContract;
import com.ralvodor.hottopic.TopicHistoryView;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.TopicHistoryParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;

import java.util.List;

/**
 * 功能：班级圈相关
 */
 class TopicHistoryPresenter implements TopicHistoryContract.Presenter {

    /**
     * 1-based page shared by refresh, load more and the response handlers.
     */
    private int page = 1;

    private final Activity activity;
    private final TopicHistoryView view;

    private final RefreshListView listView;

    private final TopicListRequester api;
    private final TopicHistoryAdapter adapter;

    public TopicHistoryPresenter(Activity activity, TopicHistoryView view) {
        this.activity = activity;
        this.view = view;

        listView = view.getListView();
        api = new TopicListRequester();
        adapter = new TopicHistoryAdapter(activity);
        adapter.setPresenter(this);

        View listHeader = new View(activity);
        listHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 10.0F)));

        listView.setRefreshEnabled(true);
        listView.setLoadMoreEnabled(true);
        listView.setAdapter(adapter);
        listView.setRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                loadHistory();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadHistory();

            }
        });
    }

    @Override
    public void start() {
        page = 1;
        loadHistory();
    }

    private void loadHistory() {
        // Requests the current page with 10 topics per page and a fixed validStatus of 4 passed
        // through to the server.
        api.getTopics(4, page, 10, new HttpCallback() {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // A failure on page one shows the error state. A later page shows a toast and
                // steps page back; for example, page 3 failing returns page to 2.
                if (page == 1) {
                    view.showError();
                } else {
                    page--;
                    ToastUtils.showResToast(R.string.bm_cus_fail_tips);
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                view.showLoading(false);
                TopicHistoryParseBean parseBean = GsonUtil.fromJson(response, TopicHistoryParseBean.class);
                showHistory(parseBean);
            }
        });
    }

    private void showHistory(TopicHistoryParseBean parseBean) {
        if (parseBean != null && parseBean.isSuccess()) {
            // Automatic change notification is turned off before the clear and addAll, and the
            // list is redrawn once by the notifyDataSetChanged call below.
            adapter.setNotifyOnChange(false);
            if (page == 1) {
                adapter.clear();
            }
            List<TopicHistoryParseBean.TopicsBean> topics = parseBean.data.topics;
            if (topics != null) {
                adapter.addAll(topics);
            }
            adapter.notifyDataSetChanged();
            // No-more-data is flagged only when items are already shown and this page returned no
            // topics. For example, an empty page 3 after 20 items sets it, while an empty first
            // page shows the empty state instead.
            listView.setNoMoreData(adapter.getCount() > 0 && ClickGuard.isEmpty(topics));
            if (adapter.getCount() == 0) {
                view.showEmpty();
            }
        } else {
            // An unparsable or unsuccessful response is treated like a request failure, including
            // the page step-back.
            if (page == 1) {
                view.showError();
            } else {
                page--;
                ToastUtils.showResToast(R.string.bm_cus_fail_tips);
            }
        }

    }

    @Override
    public void onBackClick() {
        activity.finish();
    }

    @Override
    public void onTopicClick(Context context, TopicHistoryParseBean.TopicsBean data) {
        HotTopicDetailActivity.start(context,data.name);
    }
}
