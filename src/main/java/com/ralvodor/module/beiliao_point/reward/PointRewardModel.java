/*
 * Sends the three reward HTTP requests and routes each response back to a PointCallback. All
 * requests share one RewardCallback. It tells the responses apart by the string resource id used
 * as the task type, converts the body into the matching bean, and calls the matching success or
 * error method. A task type matching none of the three ids is ignored.
 */
package com.ralvodor.module.beiliao_point.reward;

import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.beiliao_point.presenter.contract.PointCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

public class PointRewardModel {

    /**
     * Holds the PointCallback given to the constructor, which receives every result.
     */
    private PointCallback view;
    /**
     * One instance serves all requests, so the taskType argument is the only thing that separates
     * account, product and exchange responses.
     */
    private HttpCallback callback = new RewardCallback();

    public PointRewardModel(PointCallback view) {
        this.view = view;
    }

    public void loadAccount(boolean refresh) {
        RequestParams params = new RequestParams();
        // refresh is passed through only as the show-progress flag of the request.
        params.setShowProgress(refresh);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_reward_account, params, callback);
    }

    public void exchangeProduct(int id) {
        RequestParams params = new RequestParams();
        // Exchange requests never show a progress indicator.
        params.setShowProgress(false);
        // productId is sent as a boxed Integer parameter.
        params.put("productId", Integer.valueOf(id));
        HttpManager.getInstance().requestServer3Get(R.string.teacher_reward_exchange, params, callback);
    }

    public void loadProducts(boolean refresh) {
        RequestParams params = new RequestParams();
        params.setShowProgress(refresh);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_reward_products, params, callback);
    }


    private class RewardCallback extends HttpCallback {

        @Override
        public void onSuccess(int taskType, String content) {
            switch (taskType) {

                case R.string.teacher_reward_account: {
                    // PointPresenter checks the bean for null, so a null result from
                    // GsonUtil.fromJson is dropped there.
                    final MyPointBean bean = GsonUtil.fromJson(content, MyPointBean.class);
                    view.onAccountLoaded(bean);
                    break;
                }

                case R.string.teacher_reward_products: {
                    final RewardProductBean bean = GsonUtil.fromJson(content, RewardProductBean.class);
                    view.onProductsLoaded(bean);
                    break;
                }

                case R.string.teacher_reward_exchange: {
                    // The exchange reply is read only as BaseBean, and the presenter uses only its
                    // errcode and errmsg.
                    final BaseBean bean = GsonUtil.fromJson(content, BaseBean.class);
                    view.onExchangeSuccess(bean);
                    break;
                }
            }
        }

        @Override
        public void onFailure(int taskType, Throwable error) {
            switch (taskType) {

                case R.string.teacher_reward_account: {
                    view.onAccountError();
                    break;
                }

                case R.string.teacher_reward_products: {
                    view.onProductsError();
                    break;
                }

                case R.string.teacher_reward_exchange: {
                    view.onExchangeError();
                    break;
                }
            }
        }

    }

}
