/*
 * Declares the three roles of the points module's MVP split: an API that issues the requests, a
 * view that receives parsed results, and a presenter that links the two.
 */
package com.ralvodor.module.integral.contract;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.integral.bean.AccountBean;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.module.integral.bean.MessageBean;
import com.ralvodor.mvp_base.LoadingView;

import java.util.List;

/**
 * @描述:积分模块的契约类
 */
public class IntegralContract {

    /**
     * Each fetch reports its outcome only through the callback passed in; nothing is returned.
     */
    public interface IntegralApi {
        void fetchHome(Integer type, Integer pageNum, Integer pageSize, HttpCallback callback);

        void fetchAccount(HttpCallback callback);

        void fetchTaskMessage(HttpCallback callback);
    }

    /**
     * Loading-state methods come from LoadingView, and the presenter calls stopLoadingView first
     * in every callback.
     */
    public interface IntegralView extends LoadingView {

        void setIntegralGoodsList(List<IntegralTypeListBean.IntegralTypeItemBeans> list);

        void refreshIntegrals(AccountBean.Account account);

        void refreshMessage(List<MessageBean.Message> list);

        void refreshIntegralList();
    }

    public interface IntegralPresenter {
        void loadGoodsList(Integer type, Integer pageNum);
        void loadAccount();
        void loadMessages();
    }
}
