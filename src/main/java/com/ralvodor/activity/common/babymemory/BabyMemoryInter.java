/*
 * Holds the contracts for the baby memory album screen: the presenter interface the screen drives,
 * the view interface the presenter reports to, and a request callback that takes built request
 * parameters plus an HttpCallback. The presenter loads pages, tracks load-more and delete mode,
 * and drops deleted items. The view receives list data and load-state changes. deleteKey is the
 * preference key under which delete mode is stored.
 */
package com.ralvodor.activity.common.babymemory;

import com.ralvodor.teacher.adapter.BabyMemoryAdapter;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;

import java.util.ArrayList;

/**
 * 宝宝时光相册
 */
public class BabyMemoryInter {
    public static volatile BLRalvoDorInject $blinject;

    public interface MemoryRequestCallback {
        /**
         * The presenter builds params and passes its own callback; the implementation is expected
         * to send the request and deliver the outcome to callback.
         */
        void onRequestDone(RequestParams params, HttpCallback callback);
    }

    /**
     * 宝宝时光相册Presenter
     */
    public interface IBabyMemoryPresenter {

        /**
         * showLoadingDialog controls the request dialog, and loadMore is remembered for the
         * response handler.
         */
        void loadData(boolean showLoadingDialog, boolean loadMore);

        boolean isLoadMore();

        /**
         * Returns the paging cursor to its first-page value, so the next response replaces the
         * list.
         */
        void resetLastTime();

        boolean isListEmpty();

        void setDeleteMode(boolean mode);

        void onEvent(MemoryBabyDeleteParseBean bean);

        /**
         * The presenter's implementation builds a new adapter over its memory list on every call.
         */
        BabyMemoryAdapter getAdapter();

    }

    /**
     * 宝宝时光相册View
     */
    public interface BabyMemoryView {

        void setLifeList(LifeListParseBean bean);

        /**
         * 显示记忆
         */
        void showMemories(LifeListParseBean lifeListBean, ArrayList<BabyMemoryBean> memories);

        void refreshMemories(ArrayList<BabyMemoryBean> memories);

        /**
         * 是否显示无数据视图
         */
        void showEmptyView(boolean show);

        /**
         * 设置刷新状态和加载更多状态
         */
        void setLoadState(boolean currentLoadEnd, boolean noMoreData);

        /**
         * 刷新加载完毕
         */
        void onLoadFinished();

        void setHasMore(boolean hasMore);

        void finishRefresh();

        /**
         * 加载更多时没有更多数据
         */
        void showLoadMoreEnd();

        void showLoadingMore();

        /**
         * 刷新列表
         */
        void notifyDataChanged();

        void onListEmpty();

    }

    public static final String deleteKey = "BabyMemoryDelete";

}
