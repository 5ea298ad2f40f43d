/*
 * Sends call-history list and delete requests and routes each reply to the FreeCallCallback given
 * at construction. Both requests share one RecordCallback listener. The listener tells them apart
 * by the what id, which is the string resource id each request was sent under, and ignores replies
 * with any other id.
 */
package com.ralvodor.module.freecall.request;

import android.app.Activity;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.history.FreeCallCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class FreeCallRecordRequest {
    private HttpCallback listener = new RecordCallback();
    private FreeCallCallback callback;

    public FreeCallRecordRequest(FreeCallCallback callback){
        this.callback = callback;
    }

    public void queryRecords(Activity activity, int from,int size,boolean cacheable){
        RequestParams params = new RequestParams();
        params.setCacheable( cacheable);
        //加载框
        params.setLoadingDialog(activity, false);
        // from and size are sent to the server as given; no range check happens here.
        params.put("from",from);
        params.put("size",size);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_freecall_records, params, listener);
    }

    public void deleteRecord(Activity activity,String mobile){
        RequestParams params = new RequestParams();
        //不缓存
        params.setCacheable( false);
        //加载框
        params.setLoadingDialog(activity, false);
        //错误信息
        params.setErrorDialog(activity, false);
        params.put("mobile",mobile);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_freecall_delete, params, listener);
    }

    private class RecordCallback extends HttpCallback{

        @Override
        public void onSuccess(int what, String result) {
            // A delete reply is parsed as BaseBean and goes to onResultReceived; a records reply
            // is parsed as FreeCallHistoryBean and goes to onHistoryLoaded.
            if (what == R.string.teacher_freecall_delete) {
                BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
                callback.onResultReceived(bean);
            } else if (what == R.string.teacher_freecall_records) {
                FreeCallHistoryBean bean = GsonUtil.fromJson(result, FreeCallHistoryBean.class);
                callback.onHistoryLoaded(bean);
            }
        }

        @Override
        public void onFailure(int what, Throwable throwable) {
            // Delete failures go to onFinished and records failures go to onStarted; the presenter
            // shows the same network message for both.
            if (what == R.string.teacher_freecall_delete) {
                callback.onFinished();
            } else if (what == R.string.teacher_freecall_records) {
                callback.onStarted();
            }
        }
    }
}
