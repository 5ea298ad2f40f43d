/*
 * Sends the class and school ids as the classid and kid parameters to the server call named by the
 * teacher_baby_list string and hands the outcome to the caller's callback.
 */
package com.ralvodor.module.babymgmt.model;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.contract.BabyContracts;
import com.ralvodor.teacher.R;

public class BabyListModel implements BabyContracts.BabyRequestCallback {

    @Override
    public void onBabyResult(boolean refresh, String classId, String schoolId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // The refresh flag is passed straight through as the cache setting.
        params.setCache(refresh);
        params.put("classid", classId);
        params.put("kid", schoolId);
        HttpManager.getInstance().requestServer3Https(R.string.teacher_baby_list, params, callback);
    }
}
