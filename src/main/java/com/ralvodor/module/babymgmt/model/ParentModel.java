package com.ralvodor.module.babymgmt.model;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.contract.ParentContracts;
import com.ralvodor.teacher.R;

/** Requests of the baby's parents: removing one parent and adding one. */
public class ParentModel implements ParentContracts.ParentRequestCallback {

    @Override
    public void onAddParent(boolean refresh, String babyId, String parentId, int isMain, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCache(refresh);
        params.put("babyid", babyId);
        params.put("memberid", parentId);
        params.put("ismain", isMain);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_baby_addParents, params, callback);
    }

    @Override
    public void onUpdateParent(boolean refresh, String babyId, String parentId, int isMain, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCache(refresh);
        params.put("babyid", babyId);
        params.put("memberid", parentId);
        params.put("ismain", isMain);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_baby_removeParent, params, callback);
    }
}
