/*
 * Connects the expert article view to ExpertDetailModel. The constructor creates the model with
 * this presenter as listener, loadExpertDetail forwards the request, and each result goes straight
 * to the view's article-list callback. openTopicDetail starts the topic screen with only the post
 * and plate ids.
 */
package com.ralvodor.module.discovery.presenter;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.module.discovery.ExpertArticleCallback;
import com.ralvodor.module.discovery.model.ExpertDetailListener;
import com.ralvodor.module.discovery.model.ExpertDetailModel;
import com.ralvodor.teacher.activity.TopicDetailActivity;

public class ExpertDetailPresenter implements ExpertDetailListener{

    private ExpertDetailModel model;
    private ExpertArticleCallback view;


    public void loadExpertDetail(boolean isRefresh, int id, int page, int pageSize) {
        model.loadExpertDetail(isRefresh, id,page,pageSize);
    }

    public ExpertDetailPresenter(ExpertArticleCallback view){
        this.view = view;
        initModel();
    }

    private void initModel() {
        model = new ExpertDetailModel(this);
    }

    @Override
    public void onExpertDetailLoaded(boolean success, ExpertPersonalHomeBean expertPersonalHomeBean) {
        view.onGetExpertArticleListFinish(success, expertPersonalHomeBean);
    }

    /**
     * Unlike the discovery presenter's version, no source extras or post detail are sent and no
     * event is logged.
     */
    public void openTopicDetail(Context context, String plateId, String post_id) {
        Intent intent = new Intent();
        intent.setClass(context, TopicDetailActivity.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("plate_id", plateId);
        context.startActivity(intent);
    }
}
