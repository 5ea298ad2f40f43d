/*
 * Shows the user's prizes as a paged list, ten per page, in a pull-to-refresh layout. A pull down
 * reloads page one and replaces the adapter data; a load-more requests the next page and appends
 * it. The shared refreshing flag tells MyRewardCallback which of the two to do, and the callback
 * steps pageNum back when a load-more fails so the same page is asked for again.
 */
package com.ralvodor.module.integral.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.adapter.RewardListAdapter;
import com.ralvodor.module.integral.bean.MyRewardListBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;

import pull.pullableview.RefreshLayout;

public class MyRewardActivity extends FrameBaseActivity {
    private MyRewardCallback callback = new MyRewardCallback();
    private RefreshLayout refreshLayout;
    private RewardListAdapter rewardAdapter;
    /**
     * Boxed and null until the first requestPage call, which processBiz makes before any response
     * can arrive, so the callback never unboxes null. It holds the mode of the latest call only.
     */
    private Boolean refreshing;
    private int pageNum = 1;

    public static void startActivity(Context activity) {
        IntentUtils.startActivity(activity, new Intent(activity, MyRewardActivity.class));
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_my_reward);
    }

    @Override
    protected void findViewById() {
        ImageView imgbtback = findViewById(R.id.btn_back);
        imgbtback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = findViewById(com.ralvodor.wallet.R.id.tv_title);
        titleText.setText(getString(R.string.my_reward));
        refreshLayout = findViewById(com.ralvodor.wallet.R.id.listView);
        initView();
    }

    private void initView() {
        refreshLayout.setPullModes(true,true);
        refreshLayout.setPullEnabled(true);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage(true);
            }

            @Override
            public void onLoadMore() {
                requestPage(false);
            }
        });
        rewardAdapter = new RewardListAdapter(this);
        refreshLayout.setAdapter(rewardAdapter);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {
        // First load is a refresh, so it starts at page 1 and replaces the list.
        requestPage(true);
    }

    /**
     * pageNum is set before the request is sent: refresh resets it to 1 and each load-more adds
     * one (1, 2, 3 …). A failed load-more steps the counter back.
     */
    private void requestPage(Boolean isRefreash) {
        if (isRefreash) {
            pageNum = 1;
        } else {
            pageNum = pageNum + 1;
        }
        this.refreshing = isRefreash;
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(false);
        requestParams.put("pageNum", pageNum);
        requestParams.put("pageSize", 10);
        HttpManager.getInstance().requestServer3Get(R.string.parent_reward_task_prize_list, requestParams, callback);
    }

    @Override
    public void onClick(View v) {

    }

    private class MyRewardCallback extends HttpCallback {
        @Override
        public void onSuccess(int flag, String response) {
            // A non-zero errcode keeps the current list; on load-more it undoes the page step,
            // e.g. a rejected request for page 3 leaves pageNum at 2 so the next load-more asks
            // for 3 again.
            MyRewardListBean parseBean = GsonUtil.fromJson(response, MyRewardListBean.class);
            if (parseBean.errcode == 0) {
                if (refreshing) {
                    rewardAdapter.setData(parseBean.list);
                } else {
                    rewardAdapter.addData(parseBean.list);
                }
                rewardAdapter.notifyDataSetChanged();
            } else if (!refreshing) {
                pageNum = pageNum - 1;
            }
            // Both indicators are ended whichever gesture started the request.
            if (null != refreshLayout) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }

        @Override
        public void onFailure(int id, Throwable throwable) {
            super.onFailure(id, throwable);
            // A network failure rolls back the page the same way; a failed refresh leaves pageNum
            // at 1.
            if (!refreshing) {
                pageNum = pageNum - 1;
            }
            if (null != refreshLayout) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void refresh(Object... params) {
    }
}
