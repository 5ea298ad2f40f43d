/*
 * Connects the baby-list view to its model: addBaby requests the list, parses the reply into a
 * BabyBean and tells the view to show it or to show a failure.
 */
package com.ralvodor.module.babymgmt.presenter;

import com.ralvodor.bean.BabyBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.babymgmt.contract.BabyContracts;
import com.ralvodor.module.babymgmt.model.BabyListModel;
import com.ralvodor.util.BeanUtils;
import com.ralvodor.util.GsonUtil;

public class BabyListPresenter implements BabyContracts.BabyActionCallback {

    private BabyContracts.BabyView            view;
    private BabyContracts.BabyRequestCallback model;

    public BabyListPresenter(BabyContracts.BabyView view) {
        model = new BabyListModel();
        this.view = view;
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void addBaby(String classId, String schoolId) {
        // This call always requests with refresh set to false.
        model.onBabyResult(false, classId, schoolId, new HttpCallback() {

            @Override
            public void onSuccess(int status, String response) {
                // A reply that fails to parse or fails BeanUtils.check is shown as a failure, the
                // same as a network failure in onFailure.
                BabyBean bean = (BabyBean) GsonUtil.fromJsonSafe(response, BabyBean.class);
                if (BeanUtils.check(bean)) {
                    view.showList(bean);
                } else {
                    view.showFailed();
                }
            }

            @Override
            public void onFailure(int status, Throwable e) {
                view.showFailed();
            }
        });
    }
}
