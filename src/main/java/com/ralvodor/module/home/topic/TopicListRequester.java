/*
 * Builds the topic list request from the status, page number and page size, and sends it through
 * the shared HttpManager to the timeline_topics endpoint, passing the caller's callback on
 * unchanged.
 */
package com.ralvodor.module.home.topic;

import com.ralvodor.hottopic.TopicHistoryContract;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.R;

public class TopicListRequester implements TopicHistoryContract.Model {

    @Override
    public void getTopics(int validStatus, int pageNo, int pageSize, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("validStatus", validStatus);
        params.put( "pageNo", pageNo );
        params.put( "pageSize", pageSize);
        HttpManager.getInstance().requestServer3(R.string.timeline_topics, params, callback);
    }
}
