/*
 * Bridges the free-call screen to FreeCallRequest: startCall and hangUp forward to the request,
 * which reports back through the FreeCallCallback2 methods here, and each reply becomes one view
 * call. attachView must run before startCall or hangUp, because the request is only created there.
 * Every callback checks view for null, so a reply that arrives after the view is gone is dropped.
 */
package com.ralvodor.module.freecall.presenter;

import com.ralvodor.bean.FreeCallBean;
import com.ralvodor.module.freecall.history.FreeCallCallback2;
import com.ralvodor.module.freecall.request.FreeCallRequest;
import com.ralvodor.module.freecall.view.FreeCallView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.base.BaseBean;

public class FreeCallPresenter extends BasePresenter<FreeCallView> implements FreeCallCallback2 {
    private FreeCallRequest request;
    /**
     * 免费电话 已用完 6001
     */
    private final int outOfFreeCallCode = 6001;
    /**
     * 免费电话 拨打失败 6002
     */
    private final int failCode = 6002;
    /**
     * 需要升级 6007
     */
    private final int updateCode = 6007;

    @Override
    public void attachView(FreeCallView view) {
        super.attachView(view);
        this.request = new FreeCallRequest(this);
    }

    public void startCall(int calledOpenId, String mobile, String name) {
        request.startCall(calledOpenId, mobile, name);
    }

    public void hangUp(String call_sid) {
        request.hangUp(call_sid);
    }

    @Override
    public void handleCallResult(FreeCallBean bean) {
        if (bean == null || view == null) {
            return;
        }
        // Example: errcode 6001 calls onOutOfFreeCall with errmsg, while an unlisted code such as
        // 1 falls to showErrorMessage.
        switch (bean.errcode) {
            case 0:
                view.onRequestFreeCallSucess(bean.call_sid);
                break;
            case outOfFreeCallCode://免费电话用完
                view.onOutOfFreeCall(bean.errmsg);
                break;
            case failCode://免费电话失败
                view.onFreeCallFail();
                break;
            case updateCode://需要升级
                view.onNeedUpdate(bean.errmsg);
                break;
            default:
                view.showErrorMessage(bean.errmsg);
                break;
        }
        // Runs after every errcode branch, so the cancel button is re-enabled whatever the server
        // answered; onCallFailed does the same when the request itself fails.
        view.setCancelButtonCliable(true);
    }

    @Override
    public void onCallFailed() {
        if (view != null) {
            view.setCancelButtonCliable(true);
        }
    }

    @Override
    public void handleHangUpResult(BaseBean bean) {
        if (view != null) {
            view.onCancelFreeCallSucess();
        }
    }

    @Override
    public void onHangUpFailed() {
        if (view != null) {
            view.onCancelFreeCallFail();
        }
    }
}
