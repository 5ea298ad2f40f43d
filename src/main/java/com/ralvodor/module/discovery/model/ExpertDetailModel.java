/*
 * Loads one page of an expert's personal home data and reports it to an ExpertDetailListener.
 * loadExpertDetail sends the expert id, page and page size to the expert-detail endpoint. The
 * private handler parses a successful reply into an ExpertPersonalHomeBean, or reports failure
 * with a null bean.
 */
package com.ralvodor.module.discovery.model;

import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class ExpertDetailModel {

    private HttpCallback callback = new ExpertDetailResponseHandler();
    private ExpertDetailListener listener;


    public ExpertDetailModel(ExpertDetailListener listener) {
        this.listener = listener;
    }

    public void loadExpertDetail(boolean isRefresh, int expertId, int page, int pageSize){
        RequestParams params = new RequestParams();
        params.setRefresh(isRefresh);
        params.put("page",page + "");
        // Unlike page and page_size, the expert id is passed to put as an int rather than a
        // concatenated string.
        params.put("expertid", expertId);
        params.put("page_size",pageSize+"");
        HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_discover_expert_detail, params, callback);
    }


    private class ExpertDetailResponseHandler extends HttpCallback {

        @Override
        public void onSuccess(int urlResId, String json) {

            // The handler reacts only to the expert-detail id; any other id produces no callback.
            if(urlResId == R.string.api_teacher_discover_expert_detail){
                ExpertPersonalHomeBean bean = GsonUtil.fromJson(json,ExpertPersonalHomeBean.class);
                listener.onExpertDetailLoaded(true, bean);
            }
        }

        @Override
        public void onFailure(int urlResId, Throwable e) {

            if(urlResId == R.string.api_teacher_discover_expert_detail){
                listener.onExpertDetailLoaded(false,null);
            }
        }
    }
}
