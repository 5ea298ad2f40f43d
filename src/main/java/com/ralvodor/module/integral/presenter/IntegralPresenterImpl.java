/*
 * Drives the points screen: each load method calls the matching IntegralApiImpl fetch, parses the
 * JSON response with GsonUtil into a bean and, when errcode is 0, pushes the data to the view. Any
 * other errcode shows the server's errmsg in an error toast, and a transport failure shows the
 * network-unavailable toast; in both cases the view gets no new data. The three loads share only
 * the api and view fields, so nothing in this code orders them.
 */
package com.ralvodor.module.integral.presenter;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.integral.bean.AccountBean;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.module.integral.bean.MessageBean;
import com.ralvodor.module.integral.contract.IntegralContract;
import com.ralvodor.module.integral.model.IntegralApiImpl;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

public class IntegralPresenterImpl implements IntegralContract.IntegralPresenter {

    private Context context;

    private IntegralApiImpl api;

    /**
     * Receives every result; it is kept for the presenter's lifetime and called from inside the
     * HTTP callbacks.
     */
    private IntegralContract.IntegralView view;

    public IntegralPresenterImpl(Context cxt, IntegralContract.IntegralView view) {
        this.context = cxt;
        api = new IntegralApiImpl();
        this.view = view;
    }

    @Override
    public void loadGoodsList(Integer type, Integer pageNum) {
        // Page size is fixed at 10 here, so callers control only type and pageNum.
        api.fetchHome(type, pageNum, 10, new HttpCallback() {
            @Override
            public void onSuccess(int action, String response) {
                // Loading is stopped before parsing so the indicator clears on both the data path
                // and the error-code path.
                view.stopLoadingView();
                IntegralTypeListBean bean = GsonUtil.fromJson(response, IntegralTypeListBean.class);
                if (bean.errcode == 0) {
                    // The response's two lists are regrouped into two titled sections in a fixed
                    // order: list2 becomes the first section, physical goods with prize type 2,
                    // and list becomes the second, virtual goods with prize type 1. Both sections
                    // are always added, whatever their lists contain.
                    List<IntegralTypeListBean.IntegralTypeItemBeans> list = new ArrayList<IntegralTypeListBean.IntegralTypeItemBeans>();
                    IntegralTypeListBean.IntegralTypeItemBeans physicalGoods = new IntegralTypeListBean.IntegralTypeItemBeans();
                    physicalGoods.setTitle("实物商品");
                    physicalGoods.setList(bean.list2);
                    physicalGoods.setPrizeType(2);
                    list.add(physicalGoods);

                    IntegralTypeListBean.IntegralTypeItemBeans virtualGoods = new IntegralTypeListBean.IntegralTypeItemBeans();
                    virtualGoods.setTitle("虚拟商品");
                    virtualGoods.setList(bean.list);
                    virtualGoods.setPrizeType(1);
                    list.add(virtualGoods);
                    view.setIntegralGoodsList(list);
                } else {
                    ToastUtils.showErrorToast(bean.errmsg);
                }
            }

            @Override
            public void onFailure(int action, Throwable error) {
                // The failure path also stops loading, then shows a fixed network message instead
                // of the error's details.
                view.stopLoadingView();
                ToastUtils.showToast(R.string.network_isnot_available);
            }
        });
    }

    @Override
    public void loadAccount() {
        api.fetchAccount(new HttpCallback() {
            @Override
            public void onSuccess(int action, String response) {
                view.stopLoadingView();
                AccountBean bean = GsonUtil.fromJson(response, AccountBean.class);
                if (bean.errcode == 0) {
                    // Only the account part of the response reaches the view.
                    view.refreshIntegrals(bean.account);
                } else {
                    ToastUtils.showErrorToast(bean.errmsg);
                }
            }

            @Override
            public void onFailure(int action, Throwable error) {
                view.stopLoadingView();
                ToastUtils.showToast(R.string.network_isnot_available);
            }
        });
    }

    @Override
    public void loadMessages() {
        api.fetchTaskMessage(new HttpCallback() {
            @Override
            public void onSuccess(int action, String response) {
                view.stopLoadingView();
                MessageBean bean = GsonUtil.fromJson(response, MessageBean.class);
                if (bean.errcode == 0) {
                    // Hands the view the message list exactly as parsed, with no regrouping.
                    view.refreshMessage(bean.list);
                } else {
                    ToastUtils.showErrorToast(bean.errmsg);
                }
            }

            @Override
            public void onFailure(int action, Throwable error) {
                view.stopLoadingView();
                ToastUtils.showToast(R.string.network_isnot_available);
            }
        });
    }

}
