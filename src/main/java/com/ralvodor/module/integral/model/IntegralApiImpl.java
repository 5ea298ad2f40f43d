/*
 * Builds request parameters for the three points-module calls and hands each to the shared
 * HttpManager singleton, naming the endpoint by a string resource id; responses go straight to the
 * caller's callback.
 */
package com.ralvodor.module.integral.model;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.contract.IntegralContract;
import com.ralvodor.teacher.R;

public class IntegralApiImpl implements IntegralContract.IntegralApi {
    @Override
    public void fetchHome(Integer type, Integer pageNum, Integer pageSize, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Every request here sets this flag to false before adding fields; fetchAccount and
        // fetchTaskMessage send no other parameters.
        params.setEnabled(false);
        params.put("type", type);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // Only this call uses requestServer3Get, passing the filter type and paging values as
        // named parameters.
        HttpManager.getInstance().requestServer3Get(R.string.parent_integral_home, params, callback);
    }

    @Override
    public void fetchAccount(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setEnabled(false);
        HttpManager.getInstance().requestServer3(R.string.parent_reward_account_v2, params, callback);
    }

    @Override
    public void fetchTaskMessage(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setEnabled(false);
        HttpManager.getInstance().requestServer3(R.string.parent_reward_task_message, params, callback);
    }
}
