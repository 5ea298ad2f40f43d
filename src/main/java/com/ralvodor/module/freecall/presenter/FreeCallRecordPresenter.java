/*
 * Connects the call-history screen to FreeCallRecordRequest: loadRecords and deleteRecord send
 * requests, and the request reports back through the FreeCallCallback methods here. Each callback
 * null-checks the view before updating it. attachView must run before loading or deleting, since
 * it creates the request.
 */
package com.ralvodor.module.freecall.presenter;

import android.app.Activity;

import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.module.freecall.history.FreeCallCallback;
import com.ralvodor.module.freecall.request.FreeCallRecordRequest;
import com.ralvodor.module.freecall.view.FreeCallHistoryView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.wallet.R;

public class FreeCallRecordPresenter extends BasePresenter<FreeCallHistoryView> implements FreeCallCallback {
    private FreeCallRecordRequest request;
    @Override
    public void attachView(FreeCallHistoryView view) {
        super.attachView(view);
        this.request = new FreeCallRecordRequest(this);
    }

    public void loadRecords(Activity activity, int from, int size, boolean cacheable){
        request.queryRecords(activity, from, size, cacheable);
    }

    public void deleteRecord(Activity activity,String mobile){
        request.deleteRecord(activity,mobile);
    }

    @Override
    public void onHistoryLoaded(FreeCallHistoryBean bean) {
        if (bean == null || view == null) {
            return;
        }
        if (bean.errcode == 0) {
            view.setHistoryListData(bean);
        } else {
            view.showToast(bean.errmsg);
        }
    }

    @Override
    public void onStarted() {
        // FreeCallRecordRequest calls this when the records query fails, and calls onFinished when
        // a delete fails; both show the same network message.
        if (view != null) {
            view.showToast(R.string.network_unavailable);
        }
    }

    @Override
    public void onResultReceived(BaseBean bean) {
        if (bean == null || view == null) {
            return;
        }
        // Any nonzero errcode on delete shows a fixed message instead of the server's errmsg.
        if (bean.errcode == 0) {
            view.onDeleteItemSucess();
        } else {
            view.showToast("删除失败");
        }
    }

    @Override
    public void onFinished() {
        if (view != null) {
            view.showToast(R.string.network_unavailable);
        }
    }
}
