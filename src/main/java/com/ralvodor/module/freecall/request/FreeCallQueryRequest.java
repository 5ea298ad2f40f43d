/*
 * Sends the free-call query to the server and hands the parsed reply, or the failure, to the
 * FreeCallQueryCallback given at construction. The single QueryCallback listener only reacts to
 * replies whose what id is the teacher_freecall_query string resource, the same id the request was
 * sent under.
 */
package com.ralvodor.module.freecall.request;

import android.app.Activity;

import com.ralvodor.bean.FreeCallQueryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.history.FreeCallQueryCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class FreeCallQueryRequest {
    private HttpCallback listener = new QueryCallback();
    private FreeCallQueryCallback callback;

    public FreeCallQueryRequest(FreeCallQueryCallback callback){
        this.callback = callback;
    }

    public void queryFreeCall(Activity activity,boolean cacheable){
        RequestParams params = new RequestParams();
        params.setCacheable( cacheable);
        //加载框
        params.setLoadingDialog(activity, true);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_freecall_query, params, listener);
    }

    private class QueryCallback extends HttpCallback{

        @Override
        public void onSuccess(int what, String result) {
            if (what == R.string.teacher_freecall_query) {
                FreeCallQueryBean bean = GsonUtil.fromJson(result, FreeCallQueryBean.class);
                callback.handleQueryResult(bean);
            }
        }

        @Override
        public void onFailure(int what, Throwable throwable) {
            if (what == R.string.teacher_freecall_query) {
                callback.onQueryFailed();
            }
        }
    }
}
