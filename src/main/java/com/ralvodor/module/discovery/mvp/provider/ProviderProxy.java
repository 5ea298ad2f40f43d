/*
 * Picks and holds one concrete topic provider and forwards every TopicProvider call to it. The
 * first ensureProvider call decides the kind: TopicContentProvider when detail data is present,
 * otherwise WebProvider. Until that call, and again after reset, there is no provider, so
 * forwarded calls do nothing and getters return null. reset releases the provider and empties the
 * container, so the next ensureProvider can choose anew.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.view.ViewGroup;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.view.MyWebView;

public class ProviderProxy implements TopicProvider {
    private ViewGroup container;
    private TopicDetailContract.Presenter callback;
    /**
     * Null until ensureProvider runs and again after reset; every method below checks it first.
     */
    private TopicProvider provider;

    public ProviderProxy(ViewGroup container, TopicDetailContract.Presenter callback) {
        this.container = container;
        this.callback = callback;
    }

    /**
     * Only the first call after construction or reset has any effect, so a later call with a
     * different flag keeps the existing provider.
     */
    public void ensureProvider(boolean hasDetailData) {
        if (provider == null) {
            provider = createProvider(hasDetailData);
        }
    }

    protected TopicProvider createProvider(boolean hasDetailData) {
        if (hasDetailData) {
            return new TopicContentProvider(container, callback);
        } else {
            return new WebProvider(container, callback);
        }
    }

    @Override
    public void setBeCovered(String controlType) {
        // A call that arrives before a provider exists is dropped rather than queued, so it is not
        // replayed once ensureProvider runs.
        if (provider == null) {
            return;
        }
        provider.setBeCovered(controlType);
    }

    @Override
    public void release() {
        if (provider == null) {
            return;
        }
        provider.release();
    }

    @Override
    public void setCountDuration() {
        if (provider == null) {
            return;
        }
        provider.setCountDuration();
    }

    @Override
    public void loadUrl(String loadUrl, boolean refreshOnFinish) {
        if (provider == null) {
            return;
        }
        provider.loadUrl(loadUrl, refreshOnFinish);
    }

    /**
     * Also null when the provider is a TopicContentProvider, which has no web view; send and pause
     * rely on this to skip their work.
     */
    @Override
    public MyWebView getWebView() {
        if (provider == null) {
            return null;
        }

        return provider.getWebView();
    }

    @Override
    public void setPlateId(String plateId) {
        if (provider == null) {
            return;
        }
        provider.setPlateId(plateId);
    }

    @Override
    public void bindTopic(TopicDetailBean topicDetail, String postData) {
        if (provider == null) {
            return;
        }
        provider.bindTopic(topicDetail, postData);
    }

    @Override
    public void onResume() {
        if (provider == null) {
            return;
        }
        provider.onResume();
    }

    @Override
    public TopicDetailBean getTopicDetail() {
        if (provider == null) {
            return null;
        }
        return provider.getTopicDetail();
    }

    @Override
    public void fixHeight() {
        if (provider == null) {
            return;
        }
        provider.fixHeight();
    }

    /**
     * May return null, unlike the forwarding methods, which hide the missing provider.
     */
    public TopicProvider getProvider() {
        return provider;
    }

    @Override
    public com.ralvodor.parseBean.JsCommunityParseBean getShareDataFromJs() {
        return provider == null ? null : provider.getShareDataFromJs();
    }

    /** Runs a script (the content) in the post's page, when the post is shown as a page. */
    public void send(String content) {
        MyWebView webView = getWebView();
        if (webView != null) {
            // Prefixing "javascript:" makes the web view run the content as script in the loaded
            // page instead of navigating.
            webView.loadUrl("javascript:" + content);
        }
    }

    /** Drops the shown body, so that the next load builds it anew. */
    public void reset() {
        if (provider != null) {
            provider.release();
            provider = null;
        }
        // Clears the container even without a provider, which also removes the view the old
        // provider added in its constructor, so a new one starts from an empty container.
        container.removeAllViews();
    }

    public void pause() {
        MyWebView webView = getWebView();
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resume() {
        // Both providers shown here implement onResume with an empty body, so for now this call
        // has no effect.
        onResume();
    }
}
