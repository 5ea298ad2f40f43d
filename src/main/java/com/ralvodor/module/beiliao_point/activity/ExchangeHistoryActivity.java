/*
 * Shows the user's paged history of point exchanges, and falls back to an empty-state text when
 * there is nothing to list. It reuses the points page layout, loads page 1 in processBiz, and then
 * pages through pull refresh and load-more. Each page is requested with pageNo and size through
 * HttpManager and comes back to ExchangeCallback. The callback passes a decoded bean to
 * onHistoryLoaded, or rolls back pageNo on error. pageNo, totalCount and list are the paging state
 * shared by the listener, the loader and the callback.
 */
package com.ralvodor.module.beiliao_point.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ExchangeHistoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.beiliao_point.adapter.ExchangeHistoryAdapter;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHistoryActivity extends FrameBaseActivity {
    private TextView tvTitle;
    private View ivBack;
    private TextView tvRight;
    private TextView emptyTextView;
    private RefreshListView lvGift;
    private ExchangeHistoryAdapter adapter;

    /**
     * Record count from the server; when the number of held rows equals it, load-more is marked
     * finished.
     */
    private int totalCount;
    private final int pageSize = 20;

    private List<ExchangeHistoryBean.ExchangeInfo> list = new ArrayList<>();
    private int pageNo = 1;
    private HttpCallback callback = new ExchangeCallback();

    @Override
    protected void loadLayout() {
        getWindow().setBackgroundDrawableResource(R.color.background);
        // The points page layout is reused here, with view ids taken from both the wallet and
        // teacher resource classes.
        setContentView(com.ralvodor.teacher.R.layout.activity_beiliao_point);
    }

    @Override
    protected void findViewById() {
        this.tvTitle = (TextView) findViewById(R.id.title_bar_center_text);
        tvTitle.setText(com.ralvodor.teacher.R.string.beiliao_point_exchange_history);
        this.ivBack = findViewById(R.id.navi_bar_leftbtn);
        ivBack.setVisibility(View.VISIBLE);
        this.lvGift = (RefreshListView) findViewById(com.ralvodor.teacher.R.id.lv_gift);
        emptyTextView = (TextView) findViewById(com.ralvodor.teacher.R.id.tv_no_history);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        lvGift.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with caching off; load-more advances the page first
                // and requests it with caching on.
                pageNo = 1;
                loadHistory(false);
            }

            @Override
            public void onLoadMore() {
                pageNo++;
                loadHistory(true);
            }
        });
    }

    @Override
    protected void processBiz() {
        adapter = new ExchangeHistoryAdapter(this, list);
        // Both gestures start off until a first page with records arrives.
        lvGift.setPullRefreshEnable(false);
        lvGift.setPullLoadEnable(false);
        lvGift.setAdapter(adapter);
        loadHistory(true);
    }

    private void loadHistory(boolean cache) {
        RequestParams params = new RequestParams();
        params.setCache(cache);
        params.setShowLoading(this, false);
        params.setShowError(this, false);
        params.put("pageNo", pageNo);
        params.put("size", pageSize);
        HttpManager.getInstance().request(com.ralvodor.teacher.R.string.teacher_reward_exchange_history, params, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }

    private void onHistoryLoaded(ExchangeHistoryBean bean) {
        totalCount = bean.count;

        // A page-1 response with no logs hides the list and shows the empty text.
        if (bean.logs != null && bean.logs.size() > 0) {
            lvGift.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
            if (pageNo == 1) {
                list.clear();
                lvGift.setPullRefreshEnable(true);
            }
            list.addAll(bean.logs);

            // Load-more turns on once 20 or more rows are held, for example after a full first
            // page of 20.
            if (list.size() > pageSize - 1) {
                lvGift.setPullLoadEnable(true);
            }
            adapter.notifyDataSetChanged();
            // For a count of 25, page 1 leaves 20 rows with more to load; page 2 adds 5 to reach
            // 25, and loading is marked finished.
            lvGift.setLoadFinished(list.size() == totalCount);
        } else if (pageNo == 1) {
            lvGift.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void stopRefreshing() {
        lvGift.stopLoadMore();
        lvGift.stopRefresh();
    }

    @Override
    public void refresh(Object... params) {

    }

    private class ExchangeCallback extends HttpCallback {
        @Override
        public void onSuccess(int id, String response) {
            int errcode;
            String errmsg;
            if (id == com.ralvodor.teacher.R.string.teacher_reward_exchange_history) {
                ExchangeHistoryBean bean = GsonUtil.fromJson(response, ExchangeHistoryBean.class);
                // A body that cannot be decoded counts as error -1 with no message.
                errcode = bean == null ? -1 : bean.errcode;
                errmsg = bean == null ? null : bean.errmsg;
                if (errcode == 0) {
                    onHistoryLoaded(bean);
                } else {
                    // The page number is rolled back before the error is shown, so the next
                    // load-more retries the same page; page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    HttpErrorHandler.handle(ExchangeHistoryActivity.this, errcode, errmsg);
                }
                stopRefreshing();
            }
        }

        @Override
        public void onFailure(int id, Throwable error) {
            if (id == com.ralvodor.teacher.R.string.teacher_reward_exchange_history) {
                stopRefreshing();
                if (pageNo > 1) {
                    pageNo--;
                }
                // A network failure swaps to the empty text only when no records are held.
                if (list.isEmpty()) {
                    lvGift.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
