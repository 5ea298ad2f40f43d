/*
 * Builds the request parameters for the wallet endpoints and hands them to the shared HttpManager.
 * Each endpoint is named by a string resource, and the result goes to the caller's HttpCallback.
 * Every request here has caching turned off.
 */
package com.ralvodor.wallet.mywallet;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.wallet.R;

public class WalletModelImpl implements WalletContract.WalletModel {
    @Override
    public void getPaymentList(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCacheEnabled(false);
        // bizType is fixed at 6 for every payment-list request.
        params.put("bizType", 6);
        HttpManager.getInstance().requestPayPost(R.string.bm_api_wallet_getPayment, params, callback);
    }

    @Override
    public void getProductList(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCacheEnabled(false);
        HttpManager.getInstance().requestPayPost(R.string.bm_api_wallet_product_list, params, callback);
    }

    @Override
    public void createOrder(int count, String productIdentity, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("count", count);
        params.put("productIdentity", productIdentity);
        params.setCacheEnabled(false);
        // Order creation and payment use requestPay, while both list queries use requestPayPost.
        HttpManager.getInstance().requestPay(R.string.bm_api_wallet_createOrder, params, callback);
    }

    @Override
    public void payOrder(String orderNo, String productIdentity, int payCode, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("orderNo", orderNo);
        params.put("productIdentity", productIdentity);
        // payCode is sent only with the payment request, because createOrder sends no payment
        // method.
        params.put("payCode", payCode);
        params.setCacheEnabled(false);
        HttpManager.getInstance().requestPay(R.string.bm_api_wallet_pay, params, callback);
    }
}
