package com.ralvodor.wallet.mywallet;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.sharelibrary.bean.PaymentBean;

import java.util.List;

/**
 * Groups the view, presenter and model contracts of the wallet screen.
 */
public class WalletContract {

    public interface WalletView {
        /**
         * 弹出支付类型选择窗口
         *
         * @param payments 支付类型
         */
        void showPaymentItem(List<PaymentBean> payments);

        /**
         * 显示加载中
         */
        void showLoadingView();

        /**
         * 隐藏加载中
         */
        void hideLoadingView();

        /**
         * 设置余额
         *
         * @param money 余额
         */
        void setBalance(String money);

        /**
         * 加载充值选择列表
         *
         * @param products 充值列表
         */
        void setRechargeList(List<MyWalletInfoBean.ProductBean> products);

        /**
         * 显示或隐藏充值按钮
         *
         * @param visible true-显示,false-隐藏
         */
        void setRechargeButtonVisibility(boolean visible);

        /**
         * 设置支付规则
         *
         * @param payRule 支付规则
         */
        void setPayRule(String payRule);

        /**
         * 支付成功操作
         */
        void onPaySuccess();
    }

    public interface WalletPresenter {
        /**
         * 加载数据
         */
        void loadData();

        /**
         * 提交充值
         */
        void submitRecharge();

        /**
         * MyWalletActivity passes the selected product's price here right after createOrder.
         */
        void onAmountSelected(int amount);

        /**
         * 创建订单
         *
         * @param payCode          支付类型
         * @param count            数量
         * @param productIdentity 产品ID(余额增值项目)
         */
        void createOrder(int payCode, int count, String productIdentity);

        /**
         * 支付订单
         *
         * @param orderNo         订单号
         * @param productIdentity 产品ID(余额增值项目)
         * @param payCode         支付类型
         */
        void pay(String orderNo, String productIdentity, int payCode);

    }

    /**
     * Every method reports its result asynchronously through the HttpCallback.
     */
    public interface WalletModel {
        /**
         * 获取支付方式
         *
         * @param callback callback
         */
        void getPaymentList(HttpCallback callback);

        /**
         * 获取充值金额
         *
         * @param callback callback
         */
        void getProductList(HttpCallback callback);

        /**
         * 创建订单
         *
         * @param count           数量
         * @param productIdentity 产品ID(余额增值项目)
         * @param callback        callback
         */
        void createOrder(int count, String productIdentity, HttpCallback callback);

        /**
         * 获取支付请求信息
         *
         * @param orderNo         订单号
         * @param productIdentity 产品ID(余额增值项目)
         * @param payCode         支付类型
         * @param callback        callback
         */
        void payOrder(String orderNo, String productIdentity, int payCode, HttpCallback callback);
    }

}
