/*
 * Drives the points screen. It forwards account, product-list and exchange requests to a
 * PointRewardModel, and gets the results back through the PointCallback methods, which write them
 * onto the attached PointView. attachView must run before any load or exchange call, because that
 * is where the model is created. A successful account load is cached in pointBean, and openDetail
 * later reads it to pass extras to the detail screen. A successful exchange reloads the account
 * and posts a PointExchangedEvent, while each open* method starts another screen and records
 * analytics events.
 */
package com.ralvodor.module.beiliao_point.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PointExchangedEvent;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointDetailAct;
import com.ralvodor.module.beiliao_point.activity.ExchangeHistoryActivity;
import com.ralvodor.module.beiliao_point.presenter.contract.PointCallback;
import com.ralvodor.module.beiliao_point.reward.PointRewardModel;
import com.ralvodor.module.beiliao_point.view.PointView;
import com.ralvodor.module.creditmall.CreditMallActivity;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ToastUtils;

public class PointPresenter extends BasePresenter<PointView> implements PointCallback {

    /**
     * Created in attachView with this presenter as its callback. It is null until then, so
     * loadAccount, loadProducts and exchangeProduct throw NullPointerException if they are called
     * earlier.
     */
    private PointRewardModel rewardModel;
    /**
     * Config key read by openCreditMall. The value stored under this key, not the key itself, is
     * what gets passed to the mall screen as its entrance.
     */
    public static final String creditMallEntranceKey = "CREDIT_MALL_ENTRANCE_LOGIN";

    /**
     * Holds the last account response whose errcode was 0. It stays null until such a response
     * arrives, and later failed responses do not clear it.
     */
    public MyPointBean pointBean;

    @Override
    public void attachView(PointView view) {
        super.attachView(view);
        rewardModel = new PointRewardModel(this);
    }

    public void loadAccount(boolean showProgress) {
        rewardModel.loadAccount(showProgress);
    }

    public void loadProducts(boolean showProgress) {
        rewardModel.loadProducts(showProgress);
    }

    public void exchangeProduct(int productId) {
        rewardModel.exchangeProduct(productId);
    }

    /**
     * 跳转到贝分明细
     *
     * @param showType 用于控制打开哪个tab页
     */
    public void openDetail(Context context, int showType) {
        // Only showType 0 and 1 add extras and record events. Any other value still opens the
        // detail screen, but with no showType extra at all.
        Intent intent = new Intent(context, BeiliaoPointDetailAct.class);
        if (showType == 0) {
            intent.putExtra("showType", 0);
            // The reward extra is added only after an account load has succeeded; before that the
            // detail screen receives no reward value.
            if (pointBean != null && pointBean.account != null) {
                intent.putExtra("reward", pointBean.account.reward);
            }
            UmengEventTracker.getInstance().trackIntegralClick(context, 0);
            UmengUtils.onEvent(context, context.getString(R.string.event_mybeimiao_logs));
        } else if (showType == 1) {
            intent.putExtra("showType", 1);
            if (pointBean != null) {
                intent.putExtra("todayDelta", pointBean.todayDelta);
            }
            UmengEventTracker.getInstance().trackIntegralClick(context, 2);
            UmengUtils.onEvent(context, context.getString(R.string.event_mybeimiao_task));
        }
        IntentUtils.startActivity(context, intent);
    }

    public void openAboutPage(Context context) {
        String ruleUrl = AppUtils2.getConfigValue(context, "about_member_point_url");
        AppUtils.openWebViewWithOptions(context, ruleUrl, false, false, null, false, false);

        UmengEventTracker.getInstance().trackIntegralClick(context, 1);
        UmengUtils.onEvent(context, context.getString(R.string.event_mybeimiao_about_beimiao));
    }

    public void openExchangeHistory(Context context) {
        Intent intent = new Intent(context, ExchangeHistoryActivity.class);
        IntentUtils.startActivity(context, intent);

        UmengEventTracker.getInstance().trackIntegralClick(context, 3);
        UmengUtils.onEvent(context, context.getString(R.string.event_mybeimiao_gift_exchange_history));
    }

    @Override
    public void onAccountLoaded(MyPointBean bean) {
        // A null bean or a detached view drops the result without any message.
        if (bean != null && view != null) {
            if (bean.errcode == 0) {
                // Cached only on errcode 0, so openDetail never reads a failed response.
                pointBean = bean;
                view.setUserTotalPoint(bean.account.reward);
                // todayDelta arrives as a string, so Integer.parseInt is needed here. A value such
                // as "12" shows 12, and anything that is not a decimal integer throws
                // NumberFormatException.
                view.setTodayPoint(Integer.parseInt(bean.todayDelta));
            } else {
                view.showErrorToast(bean.errmsg);
            }
        }
    }

    @Override
    public void onAccountError() {
        // A network failure shows a shared string from another module's resources rather than a
        // server message.
        if (view != null) view.showErrorToast(com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onProductsLoaded(RewardProductBean bean) {
        if (bean != null && view != null) {
            if (bean.errcode == 0) {
                view.setProductList(bean);
            } else {
                view.showErrorToast(bean.errmsg);
            }
        }
    }

    @Override
    public void onProductsError() {
        if (view != null) view.showErrorToast(com.ralvodor.wallet.R.string.network_unavailable);
    }

    @Override
    public void onExchangeSuccess(BaseBean bean) {
        if (bean != null && view != null) {
            if (bean.errcode == 0) {
                // The success message goes through showErrorToast, the same method used for
                // errors.
                view.showErrorToast(R.string.beiliao_point_exchange_success);
                // Reloads the balance with a progress indicator so the deducted points appear. The
                // product list is not reloaded here.
                loadAccount(true);
                // Posted only on errcode 0, right after the reload request is sent, so other
                // subscribers can react to the exchange.
                EventBus.post(new PointExchangedEvent());
            } else {
                view.showErrorToast(bean.errmsg);
            }
        }
    }

    @Override
    public void onExchangeError() {
        if (view != null) view.showErrorToast(R.string.beiliao_point_exchange_fail);
    }

    @Override
    public void openCreditMall(Context ctx) {
        // The config value is logged first. Nothing opens when it is null or empty.
        String creditMallEntrance = AppUtils2.getConfigValue(ctx, creditMallEntranceKey);

        LogUtil.info(creditMallEntrance);
        if (!TextUtils.isEmpty(creditMallEntrance)) CreditMallActivity.startActivity(ctx, creditMallEntrance);
    }

    public void showFreeCallDisabled(Context context) {
        // Shows a toast and records a click event; no screen opens.
        ToastUtils.show(R.string.beiliao_point_freecall_disable);

        UmengEventTracker.getInstance().trackMeClick(context, 2);
    }

}
