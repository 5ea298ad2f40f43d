/*
 * Lists the reward items of one prize type in a two-column grid, 20 per page. Each page comes from
 * a GET request carrying the type, page number and page size. Before each request, loadData sets
 * pageNum and the shared refreshing flag. A single ListCallback reads that flag to decide whether
 * to replace or append the adapter data. processBiz loads the first page, and the RefreshLayout
 * listener triggers later refreshes and load-more calls.
 */
package com.ralvodor.module.integral.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.adapter.GoodsAdapter;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;

import pull.pullableview.RefreshLayout;

public class IntegralListActivity extends FrameBaseActivity{

    private RefreshLayout refreshLayout;
    private GoodsAdapter adapter;
    /**
     * One callback serves every request, so the only way it knows the request kind is the
     * refreshing field.
     */
    private ListCallback callback = new ListCallback();
    /**
     * Set by every loadData before its request is sent, so it is non-null whenever the callback
     * reads it. It holds the kind of the most recent call.
     */
    private Boolean refreshing;
    private Integer pageNum = 1;
    /**
     * Stays -1 when the Intent has no prizeType extra. The value is sent unchanged as the type
     * parameter.
     */
    private int prizeType = -1;

    public static void startActivity(Context activity, Integer prizeType) {
        Intent intent = new Intent(activity, IntegralListActivity.class);
        intent.putExtra("prizeType", prizeType);
        IntentUtils.startActivity(activity, intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_integral_list);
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
        prizeType = getIntent().getIntExtra("prizeType", -1);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.exchange_goods));
        refreshLayout = (RefreshLayout)findViewById(R.id.listView);
        initGrid();
    }

    private void initGrid(){
        refreshLayout.setPullEnabled(false, true);
        refreshLayout.setAutoLoadMore(false);
        // Two items per row. The grid manager is set on the layout's RecyclerView before the
        // adapter is attached.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        refreshLayout.getRecyclerView().setLayoutManager(gridLayoutManager);
        adapter = new GoodsAdapter(this);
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

    /**
     * From page 4, a load-more requests page 5. A refresh always goes back to page 1.
     */
    private void loadData(Boolean refresh){
        if(refresh){
            pageNum = 1;
        }else {
            pageNum += 1;
        }

        refreshing = refresh;
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("type", prizeType);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        HttpManager.getInstance().requestServer3Get(R.string.parent_integral_home, params, callback);
    }

    @Override
    protected void processBiz() {
        loadData(true);
    }

    @Override
    public void onClick(View v) {

    }

    private class ListCallback extends HttpCallback {
        @Override
        public void onSuccess(int code, String response) {
            IntegralTypeListBean parseBean = GsonUtil.fromJson(response, IntegralTypeListBean.class);
            // A non-zero errcode leaves the list untouched, but the indicators below are still
            // ended.
            if(parseBean.errcode == 0){
                if(refreshing){
                    adapter.setData(parseBean.list);
                }else{
                    adapter.addData(parseBean.list);
                }
                adapter.notifyDataSetChanged();
            }

            if(refreshLayout != null){
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }

        @Override
        public void onFailure(int code, Throwable error) {
            super.onFailure(code, error);
            // A failed load-more steps the page back, so the next attempt asks for the same page.
            // For example, pageNum 3 fails and returns to 2, and the retry requests 3. A failed
            // refresh stays on page 1.
            if(!refreshing){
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
