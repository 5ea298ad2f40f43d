/*
 * Presenter for removing and adding a baby's parent links; it sends each request through
 * ParentModel and reports the outcome. A removal whose reply passes the check shows a toast, posts
 * a ParentEvent on the event bus and closes the hosting activity. An addition hands the parsed
 * BabyParentBean to the view or reports a failure.
 */
package com.ralvodor.module.babymgmt.presenter;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ParentEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.babymgmt.contract.ParentContracts;
import com.ralvodor.module.babymgmt.model.ParentModel;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.BeanUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

public class BabyParentPresenter implements ParentContracts.ParentActionCallback {

    private ParentContracts.ParentView       view;
    /**
     * Kept so the screen can be finished after a removal, which happens only when it is an
     * Activity.
     */
    private Context                          context;
    private ParentContracts.ParentRequestCallback model;

    public BabyParentPresenter(Context context, ParentContracts.ParentView view) {
        this.context = context;
        this.view = view;
        model = new ParentModel();
    }

    @Override
    public void deleteParent(String babyId, String parentId, int isMain) {
        // Removal goes through the model's onUpdateParent call with refresh set to false, passing
        // isMain along unchanged.
        model.onUpdateParent(false, babyId, parentId, isMain, new HttpCallback() {

            @Override
            public void onSuccess(int status, String response) {
                BaseBean basisBean = (BaseBean) GsonUtil.fromJsonSafe(response, BaseBean.class);
                // A reply that fails the check shows no toast and posts no event; only a network
                // failure shows the failure toast.
                if(BeanUtils.check(basisBean)){
                    ToastUtils.show(R.string.babymgmt_remove_ok);
                    // Posted before the activity finishes so listeners elsewhere can react to the
                    // removal; the argument 1 is passed as is.
                    EventBus.post(new ParentEvent(1));
                    if(context instanceof Activity){
                        ((Activity) context).finish();
                    }
                }
            }

            @Override
            public void onFailure(int status, Throwable e) {
                ToastUtils.show(R.string.babymgmt_remove_failed);
            }
        });
    }

    @Override
    public void addParent(String babyId, String parentId, int isMain) {
        model.onAddParent(false, babyId, parentId, isMain, new HttpCallback() {

            @Override
            public void onSuccess(int status, String response) {
                BabyParentBean bean = (BabyParentBean) GsonUtil.fromJsonSafe(response, BabyParentBean.class);
                // A parse or check failure and a network failure both end in view.showFailed.
                if(BeanUtils.check(bean)){
                    view.showContent(bean);
                }else{
                    view.showFailed();
                }
            }

            @Override
            public void onFailure(int status, Throwable e) {
                view.showFailed();
            }
        });
    }

    @Override
    public void onFailed() {

    }

}
