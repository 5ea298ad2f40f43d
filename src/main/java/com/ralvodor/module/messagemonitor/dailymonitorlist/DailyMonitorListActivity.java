/*
 * Hosts the daily monitor list. It builds a pull-to-refresh list on DailyMonitorAdapter, creates
 * the presenter from the launching Intent, and forwards pull-down to refresh and pull-up to
 * loadData. The presenter calls back through the view methods, which switch the state layout
 * between loading, retry and message displays and finish any running refresh or load-more.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.view.View;

import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.tracker.trackdata.TrackPageName;
import com.ralvodor.util.ClickGuard;

import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * 每日监控消息
 */
@TrackPageName
public class DailyMonitorListActivity extends ModuleBaseActivity implements DailyMonitorContract.DailyMonitorView {
    private DailyMonitorListPresenter presenter;

    private RefreshLayout refreshLayout;
    private CusRelativeLayout stateLayout;
    private DailyMonitorAdapter listAdapter;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_messagemonitor_activity_daily_monitor);
    }

    @Override
    protected void initViews() {
        stateLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
        refreshLayout = (RefreshLayout) findViewById(R.id.listView);
        refreshLayout.setRefreshEnable(true);
        refreshLayout.setLoadMoreEnable(true);
        listAdapter = new DailyMonitorAdapter(this);
        refreshLayout.setAdapter(listAdapter);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listeners read the presenter field only when fired, so initData just has to
                // set it before the first pull.
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadData();
            }
        });
    }

    @Override
    protected void initData() {
        // The Intent carries the ids and the today flag that the presenter reads in initialize;
        // initialize also starts the first page load.
        presenter = new DailyMonitorListPresenter(this, this, getIntent());
        presenter.initialize();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void showList(List<DailyMessageMonitorBean.ItemsBean> items, boolean isNoMoreData) {
        // An empty list shows the empty message but still falls through, so the adapter gets the
        // empty list and both refresh indicators stop.
        if (ClickGuard.isEmpty(items)) {
            showEmptyView();
        }
        // Both finish calls run, because the reply may answer either a pull-down refresh or a
        // pull-up load-more.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        refreshLayout.setNoMoreData(isNoMoreData);
        listAdapter.setItems(items);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingView() {
        stateLayout.showLoading();
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void stopLoadingView() {
        stateLayout.hideLoading();
        refreshLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetryView() {
        stateLayout.showRetry(new CusRelativeLayout.OnRetryListener() {

            @Override
            public void onRetry() {
                // Retry always starts again from the first page.
                presenter.refresh();
            }

            @Override
            public boolean interceptRetry() {
                return false;
            }

            @Override
            public void onRetryFinished() {

            }
        });
    }

    @Override
    public void showErrorView(String errMsg) {
        // An error hides the list entirely, while showEmptyView shows its message without changing
        // the list's visibility.
        stateLayout.showMessage(errMsg);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        stateLayout.showMessage("暂无相关内容");
    }

    @Override
    public void setTitle(String title) {
        stateLayout.titleText.setText(title);
    }
}
