/*
 * Shows a paged list of reward log entries, fetched from the server 20 at a time into a
 * RefreshLayout that has auto load-more turned on. The base-class hooks build the views,
 * setListener wires refresh and load-more to loadData, and processBiz asks for the first page.
 * loadData moves pageNum and sends a GET request. Its DetailCallback carries that request's
 * refresh flag and sequence number. The callback then replaces or appends the adapter data and
 * ends both the refresh and the load-more indicators.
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
import com.ralvodor.module.integral.adapter.IntegralDetailAdapter;
import com.ralvodor.module.integral.bean.IntegralDetailListBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;

import pull.pullableview.RefreshLayout;

public class IntegralDetailActivity extends FrameBaseActivity{

    private RefreshLayout refreshLayout;
    private IntegralDetailAdapter adapter;
    /**
     * Page last requested. loadData resets it to 1 on refresh and adds one on load-more. A failed
     * load-more that is still the newest request steps it back.
     */
    private int pageNum = 1;
    /**
     * Counts loadData calls; each request's callback keeps its own number and refresh flag to
     * choose between replacing and appending the adapter data.
     */
    private int requestSeq;

    public static void startActivity(Context activity) {
        Intent intent = new Intent(activity, IntegralDetailActivity.class);
        IntentUtils.startActivity(activity, intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_integral_detail);
    }

    @Override
    protected void findViewById() {
        // 返回
        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (RefreshLayout)findViewById(R.id.listView);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.integral_detail));
        initList();
    }

    private void initList(){
        refreshLayout.setPullEnabled(true, true);
        refreshLayout.setAutoLoadMore(true);
        adapter = new IntegralDetailAdapter(this);
        refreshLayout.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    @Override
    protected void processBiz() {
        loadData(true);
    }

    /**
     * The page is computed before sending, so pageNum already holds the new page while the request
     * is in flight. For example, from page 3 a load-more asks for page 4, and a refresh asks for
     * page 1.
     */
    private void loadData(Boolean refresh){
        if(refresh){
            pageNum = 1;
        }else {
            pageNum += 1;
        }

        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        // The pre-increment gives each request its own number, starting at 1, and stores it in
        // requestSeq. A callback can then tell whether it still belongs to the latest call.
        HttpManager.getInstance().requestServer3Get(R.string.parent_reward_log_list, params, new DetailCallback(refresh, ++requestSeq));
    }

    @Override
    public void onClick(View v) {

    }

    private class DetailCallback extends HttpCallback {
        private final Boolean refresh;
        private final int seq;

        DetailCallback(Boolean refresh, int seq) {
            this.refresh = refresh;
            this.seq = seq;
        }

        @Override
        public void onSuccess(int code, String response) {
            // A load-more answer is dropped when another request was started after it, so a late
            // page is not appended out of order. Refresh answers are applied whatever their
            // number.
            if(!refresh && seq != requestSeq){
                return;
            }
            IntegralDetailListBean parseBean = GsonUtil.fromJson(response, IntegralDetailListBean.class);
            LogUtil.debug("parseBean==" + parseBean);
            if(refresh){
                adapter.setData(parseBean.list);
            }else{
                adapter.addData(parseBean.list);
            }
            adapter.notifyDataSetChanged();
            // Both indicators are ended on every answer, whether it came from a refresh or a
            // load-more.
            if(refreshLayout != null){
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

        }

        @Override
        public void onFailure(int code, Throwable error) {
            super.onFailure(code, error);
            // Only the newest load-more undoes its page increment, so the next load-more asks for
            // the same page again. For example, page 2 fails, pageNum returns to 1, and the retry
            // requests page 2.
            if(!refresh && seq == requestSeq){
                pageNum -= 1;
            }
            if(refreshLayout != null){
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }
    

    @Override
    public void refresh(Object... params) {
    }
}
