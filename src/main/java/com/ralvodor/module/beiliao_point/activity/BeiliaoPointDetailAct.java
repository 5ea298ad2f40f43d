/*
 * Shows one of two lists, chosen by the showType extra. Type 0, which is also the default, shows
 * the paged history of point use together with the balance. Type 1 shows the tasks that earn
 * today's points, with today's gain and a guide button. Both requests go through HttpManager with
 * one shared DetailCallback, which tells them apart by request id and passes decoded beans to
 * onHistoryLoaded or onTasksLoaded. The history paging state lives in pageNo, pageSize and
 * totalCount, which the refresh listener, the loader and the callback all read and change.
 */
package com.ralvodor.module.beiliao_point.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.bean.BeiMiaoDetailBean;
import com.ralvodor.bean.BeiMiaoTaskBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.beiliao_point.adapter.ActionHistoryAdapter;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 : 积分详情
 */
public class BeiliaoPointDetailAct extends FrameBaseActivity {
    private TextView tvTitle;
    private View ivBack;
    private Button btnRight;
    private TextView tvAmount;
    private RefreshListView lvDetail;

    /**
     * Rows of the point-use history; filled only when showType is 0.
     */
    private List<BeiMiaoDetailBean.ActionInfo> list = new ArrayList<>();

    /**
     * Rows of the earning tasks; filled only when showType is 1.
     */
    private List<BeiMiaoTaskBean.Task> listTask = new ArrayList<>();
    private ActionHistoryAdapter adapter;

    /**
     * Record count reported by the server, used to tell when every history page has been loaded.
     */
    private int totalCount;
    private int unusedCount;
    private final int pageSize = 20;
    /**
     * One-based number of the history page in flight or last loaded.
     */
    private int pageNo = 1;
    private HttpCallback callback = new DetailCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_beiliao_point_detail);
    }

    @Override
    protected void findViewById() {
        this.tvTitle = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        tvTitle.setText(R.string.userhome_point);
        this.ivBack = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        ivBack.setVisibility(View.VISIBLE);
        this.btnRight = (Button) findViewById(com.ralvodor.wallet.R.id.btn_commit);
        this.tvAmount = (TextView) findViewById(R.id.tv_point_amount);
        this.lvDetail = (RefreshListView) findViewById(R.id.lv_detail);
    }

    @Override
    protected void setListener() {
        btnRight.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        lvDetail.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and requests it with caching off.
                pageNo = 1;
                loadHistory(false);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if that page fails, the callback steps
                // it back, so the next load-more asks for the same page again.
                pageNo++;
                loadHistory(true);
            }
        });
    }

    @Override
    protected void processBiz() {
        // A showType other than 0 or 1 leaves the title, amount and list unfilled and starts no
        // request.
        Intent intent = getIntent();
        int showType = intent.getIntExtra("showType", 0);//0:展示积分使用明细  1：今日积分来源

        if (showType == 0) {//积分使用明细
            tvTitle.setText(R.string.beiliao_point_detail);
            int reward = intent.getIntExtra("reward", 0);
            String text = getResources().getString(R.string.beiliao_point_text3, reward);
            tvAmount.setText(text);
            setupLogAdapter();
            loadHistory(true);
        } else if (1 == showType) {//今日积分
            int todayDelta = intent.getIntExtra("todayDelta", 0);
            tvTitle.setText(R.string.beiliao_point_income_per_day);
            String text = getResources().getString(R.string.beiliao_point_text4, todayDelta);
            tvAmount.setText(text);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(R.string.beiliao_point_guides);
            setupTaskAdapter();
            loadTasks();
        }

    }

    private void loadTasks() {
        RequestParams params = new RequestParams();
        params.setCache(true);
        params.setShowLoading(this, false);
        params.setShowError(this, false);
        HttpManager.getInstance().request(R.string.teacher_reward_task, params, callback);
    }

    private void setupLogAdapter() {
        adapter = new ActionHistoryAdapter(this, list);
        // Both pull gestures start off; onHistoryLoaded turns them on once a first page with
        // records has arrived.
        lvDetail.setPullLoadEnable(false);
        lvDetail.setPullRefreshEnable(false);
        lvDetail.setAdapter(adapter);
    }


    private void setupTaskAdapter() {
        // The same adapter type is built over the task list, and paging stays off because
        // loadTasks sends no page parameters.
        adapter = new ActionHistoryAdapter(this, listTask);
        lvDetail.setPullLoadEnable(false);
        lvDetail.setPullRefreshEnable(false);
        lvDetail.setAdapter(adapter);
    }

    private void loadHistory(boolean cache) {
        RequestParams params = new RequestParams();
        params.setCache(cache);
        params.setShowLoading(this, false);
        params.setShowError(this, false);
        params.put("pageNo", pageNo);
        params.put("size", pageSize);
        HttpManager.getInstance().request(R.string.teacher_reward_history, params, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case com.ralvodor.wallet.R.id.btn_commit:
                // The guide page URL comes from a stored string under the about_member_point_url
                // key and opens in a web view; the button is shown only for showType 1.
                String url = AppUtils2.getString(this, "about_member_point_url");
                AppUtils.openWebViewWithOptions(this, url, false, false, null, false, false);
                UmengUtils.onEvent(this, getString(R.string.event_mybeimiao_about_beimiao));
                break;
        }
    }

    private void stopRefreshing() {
        lvDetail.stopRefresh();
        lvDetail.stopLoadMore();
    }

    private void onTasksLoaded(BeiMiaoTaskBean bean) {
        // An empty or missing task list keeps whatever rows were shown before.
        if (bean.task != null && bean.task.size() > 0) {
            listTask.clear();
            listTask.addAll(bean.task);
            adapter.notifyDataSetChanged();
        }
    }

    private void onHistoryLoaded(BeiMiaoDetailBean bean) {
        totalCount = bean.count;

        if (bean.logs != null && bean.logs.size() > 0) {
            // Page 1 replaces the rows and turns on pull refresh; later pages append to them.
            if (pageNo == 1) {
                list.clear();
                lvDetail.setPullRefreshEnable(true);
            }
            list.addAll(bean.logs);

            // Load-more turns on once at least pageSize records are held: a first page of 20 rows
            // enables it, while a page of 12 does not.
            if (list.size() > pageSize - 1) {
                lvDetail.setPullLoadEnable(true);
            }
            adapter.notifyDataSetChanged();
            // With a count of 45, the list grows to 20, then 40, then 45 on page 3, where loading
            // is marked finished.
            lvDetail.setLoadFinished(list.size() == totalCount);
        }
    }


    @Override
    public void refresh(Object... params) {

    }

    private class DetailCallback extends HttpCallback {
        @Override
        public void onSuccess(int id, String response) {
            int errcode;
            String errmsg;
            if (id == R.string.teacher_reward_history) {
                BeiMiaoDetailBean bean = GsonUtil.fromJson(response, BeiMiaoDetailBean.class);
                // A body that fails to decode is treated as error code -1 with no message.
                errcode = bean != null ? bean.errcode : -1;
                errmsg = bean != null ? bean.errmsg : null;
                if (errcode == 0) {
                    onHistoryLoaded(bean);
                } else {
                    HttpErrorHandler.handle(BeiliaoPointDetailAct.this, errcode, errmsg);
                    // A failed page rolls pageNo back, but never below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
                // The gesture indicators are stopped after both success and error.
                stopRefreshing();
            } else if (id == R.string.teacher_reward_task) {
                BeiMiaoTaskBean bean = GsonUtil.fromJson(response, BeiMiaoTaskBean.class);
                errcode = bean != null ? bean.errcode : -1;
                errmsg = bean != null ? bean.errmsg : null;
                if (errcode == 0) {
                    onTasksLoaded(bean);
                } else {
                    HttpErrorHandler.handle(BeiliaoPointDetailAct.this, errcode, errmsg);
                }
            }
        }

        @Override
        public void onFailure(int id, Throwable error) {
            // A failed task request is ignored; only a history failure rolls back paging and stops
            // the indicators.
            if (id == R.string.teacher_reward_history) {
                if (pageNo > 1) {
                    pageNo--;
                }
                stopRefreshing();
            }
        }
    }

}
