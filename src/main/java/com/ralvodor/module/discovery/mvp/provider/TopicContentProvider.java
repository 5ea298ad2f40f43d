/*
 * Shows a post with a native TopicContentView instead of a web page. The constructor builds the
 * view and adds it to the given container. bindTopic keeps the detail, renders it and asks the
 * presenter to load more. The interface methods that concern a web page have empty bodies or
 * return null here.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.view.ViewGroup;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.module.discovery.view.TopicContentView;
import com.ralvodor.view.MyWebView;

public class TopicContentProvider implements TopicProvider {
    private TopicDetailContract.Presenter callback;
    private TopicContentView contentView;
    /**
     * Null until bindTopic runs; getTopicDetail returns it as stored.
     */
    private TopicDetailBean topicDetail;

    public TopicContentProvider(ViewGroup container, TopicDetailContract.Presenter callback) {
        this.callback = callback;
        contentView = new TopicContentView(container.getContext());
        container.addView(contentView);
    }

    @Override
    public void setBeCovered(String controlType) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setCountDuration() {

    }

    @Override
    public void loadUrl(String loadUrl, boolean refreshOnFinish) {

    }

    @Override
    public MyWebView getWebView() {
        // No web view exists here, so ProviderProxy.send and pause do nothing for this provider.
        return null;
    }

    @Override
    public void setPlateId(String plateId) {

    }

    @Override
    public void bindTopic(TopicDetailBean topicDetail, String postData) {
        this.topicDetail = topicDetail;
        contentView.setTopic(topicDetail);
        // The native view is ready as soon as it is bound, so loading more starts at once instead
        // of waiting for a page-visible signal as the web provider does.
        callback.loadMore();
    }

    @Override
    public void onResume() {

    }

    @Override
    public TopicDetailBean getTopicDetail() {
        return this.topicDetail;
    }

    @Override
    public void fixHeight() {

    }

    /** The post's own content has no page script, so nothing is handed over for sharing. */
    @Override
    public com.ralvodor.parseBean.JsCommunityParseBean getShareDataFromJs() {
        return null;
    }
}
