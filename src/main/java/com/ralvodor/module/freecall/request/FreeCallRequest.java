/*
 * Starts and hangs up a free call through the server and reports the outcome to the
 * FreeCallCallback2 given at construction. startCall and hangUp share one CallCallback listener.
 * The listener picks the parser and the callback method from the what id, which is the string
 * resource each request was sent under.
 */
package com.ralvodor.module.freecall.request;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.history.FreeCallCallback2;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class FreeCallRequest {
    private HttpCallback listener = new CallCallback();
    private FreeCallCallback2 callback;

    public FreeCallRequest(FreeCallCallback2 callback){
        this.callback = callback;
    }

    public void startCall(int calledOpenId,String mobile,String name){
        RequestParams params = new RequestParams();
        //不缓存
        params.setCacheable(false);
        // -1 marks a missing called openid, and a null mobile or name is likewise left out. For
        // example, startCall(-1, mobile, null) sends only the mobile parameter. The openid is sent
        // as a decimal string.
        if (calledOpenId != -1) {
            params.put("called_openid", calledOpenId + "");
        }
        if (mobile != null) {
            params.put("mobile", mobile);
        }
        if (name != null) {
            params.put("name", name);
        }
        HttpManager.getInstance().requestServer3Get(R.string.teacher_freecall_callback, params, listener);
    }

    public void hangUp(String call_sid){
        // No cacheable flag is set here, unlike startCall, so whatever RequestParams uses by
        // default applies.
        RequestParams params = new RequestParams();
        params.put("call_sid",call_sid);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_freecall_hangup, params, listener);
    }

    private class CallCallback extends HttpCallback {

        @Override
        public void onSuccess(int what, String result) {
            if (what == R.string.teacher_freecall_callback) {
                FreeCallBean bean = GsonUtil.fromJson(result, FreeCallBean.class);
                callback.handleCallResult(bean);
            } else if (what == R.string.teacher_freecall_hangup) {
                BaseBean bean = GsonUtil.fromJson(result, BaseBean.class);
                callback.handleHangUpResult(bean);
            }
        }

        @Override
        public void onFailure(int what, Throwable throwable) {
            if (what == R.string.teacher_freecall_callback) {
                callback.onCallFailed();
            } else if (what == R.string.teacher_freecall_hangup) {
                callback.onHangUpFailed();
            }
        }
    }

}
