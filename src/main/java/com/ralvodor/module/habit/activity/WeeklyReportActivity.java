/*
 * Shows a paged list of weekly habit reports for one kindergarten, acting as the WeeklyReportView
 * that ReportPresenter drives. The page field is shared by the initial load, pull-to-refresh,
 * load-more and retry, and showWeeklyReportList reads it to choose between replacing and appending
 * rows. Load-more starts disabled and is enabled only while the latest page returned items.
 */
package com.ralvodor.module.habit.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.module.habit.adapter.WeeklyReportAdapter;
import com.ralvodor.module.habit.presenter.ReportPresenter;
import com.ralvodor.module.habit.view.WeeklyReportView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 习惯打卡-周报表
 */
public class WeeklyReportActivity extends FrameBaseActivity implements WeeklyReportView {
    private ReportPresenter presenter;
    private CusRelativeLayout rootLayout;
    private String kindergartenId;
    /**
     * A 1-based page number, set before each loadReport call; page 1 replaces the list and any
     * higher page appends to it.
     */
    private int page = 1;
    private WeeklyReportAdapter adapter;
    private List<WeeklyReportBean.WeeklyReport> reports = new ArrayList<>();
    private RelativeLayout emptyLayout;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_good_habit_weekly_report);
    }

    @Override
    protected void findViewById() {
        presenter = new ReportPresenter(this);
        rootLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
        emptyLayout = (RelativeLayout) mFindViewById(R.id.rel_empty_tip);
        rootLayout.backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        rootLayout.backButton.setOnClickListener(this);
        rootLayout.listView.setRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next result replace the list instead of adding to it.
                page = 1;
                presenter.loadReport(false, kindergartenId, page);
            }

            @Override
            public void onLoadMore() {
                // The number is raised before the request, so after pages 1 and 2 have loaded, a
                // pull up asks for page 3.
                page++;
                presenter.loadReport(false, kindergartenId, page);
            }
        });
    }

    private void bindTitle() {
        rootLayout.titleText.setText(R.string.good_habit_report_forms);
    }

    private void loadArguments() {
        kindergartenId = getIntent().getStringExtra("kindergartenid");
    }

    private void initList() {
        // Load-more stays off until showWeeklyReportList receives a page with at least one item.
        rootLayout.listView.setPullLoadEnable(false);
        rootLayout.listView.setPullRefreshEnable(true);
        adapter = new WeeklyReportAdapter(this, reports);
        rootLayout.listView.setAdapter(adapter);

    }

    @Override
    protected void processBiz() {
        loadArguments();
        bindTitle();
        initList();
        showLoadingView();
        presenter.loadReport(false, kindergartenId, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void showWeeklyReportList(List<WeeklyReportBean.WeeklyReport> reportList) {
        // A null list is ignored completely, so the rows and the empty view keep their current
        // state.
        if (null != reportList) {
            int reportSize = reportList.size();
            if (page == 1) {
                reports.clear();
            }
            reports.addAll(reportList);
            adapter.notifyDataSetChanged();
            rootLayout.listView.setVisibility(View.VISIBLE);
            // An empty page turns load-more off. For example, if page 3 returns 0 items, pulling
            // up stops until a refresh brings items back.
            rootLayout.listView.setPullLoadEnable(reportSize != 0);
            // The empty view depends on all accumulated rows, so an empty later page does not hide
            // the rows loaded earlier.
            if (reports.size() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void showLoadingView() {
        rootLayout.resetState();
        rootLayout.showLoading();
    }

    @Override
    public void stopLoadingView() {
        rootLayout.showContent();
        rootLayout.hideLoading();
        rootLayout.listView.stopRefresh();
        rootLayout.listView.stopLoadMore();
    }

    @Override
    public void setReTryView() {
        // The retry action starts again from page 1, so its result replaces whatever rows are in
        // the list.
        rootLayout.setOnRetryListener(new CusRelativeLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                rootLayout.showLoading();
                page = 1;
                presenter.loadReport(false, kindergartenId, page);
            }
        });
    }

}
