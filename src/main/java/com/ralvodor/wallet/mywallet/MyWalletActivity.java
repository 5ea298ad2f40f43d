/*
 * Shows the wallet balance, a three-column grid of recharge amounts and the pay rule, and runs
 * recharge through a presenter that calls back into the view methods. initData reads an optional
 * WEB_CALLBACK extra, tells the presenter whether it is set, and starts loading. A recharge tap
 * asks the presenter to submit, showPaymentItem lists payment methods, and choosing one creates an
 * order for the selected product. When WEB_CALLBACK is set, leaving the screen or paying
 * successfully returns RESULT_OK with the same value.
 */
package com.ralvodor.wallet.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.sharelibrary.bean.PaymentBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.widget.BLButton;
import com.ralvodor.wallet.R;
import com.ralvodor.wallet.rechargerecord.RechargeRecordActivity;

import java.util.List;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends ModuleBaseActivity implements WalletContract.WalletView {
    private CusRelativeLayout parentLayout;
    private RelativeLayout myBalanceLayout;
    private TextView balanceText;
    private RecyclerView rechargeRecyclerView;
    private BLButton rechargeButton;
    private TextView payRuleText;
    private TextView rechargeRecordText;

    private RechargeAdapter rechargeAdapter;
    private WalletContract.WalletPresenter presenter;
    /**
     * Non-empty only when the caller passed WEB_CALLBACK, and it decides whether a result is
     * returned on exit.
     */
    private String webCallback;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_activity_my_wallet);
    }

    @Override
    protected void initViews() {
        parentLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
        myBalanceLayout = (RelativeLayout) findViewById(R.id.rel_my_balance);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        payRuleText = (TextView) findViewById(R.id.tv_pay_rule);
        rechargeRecordText = (TextView) findViewById(R.id.tv_recharge_record);
        rechargeRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        rechargeButton = (BLButton) findViewById(R.id.btn_recharge);

        parentLayout.backButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void bindListeners() {
        rechargeRecordText.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        parentLayout.backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        webCallback = getIntent().getStringExtra("WEB_CALLBACK");
        // Uses parentLayout, so initViews must have run before this.
        parentLayout.titleText.setText(R.string.bm_my_wallet_title);
        // The third argument tells the presenter whether the screen was opened with a web
        // callback.
        presenter = new WalletPresenterImpl(this, this, !TextUtils.isEmpty(webCallback));
        presenter.loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_recharge) {//充值
            // Blocks recharge until the list has loaded and a product is selected, showing a hint
            // instead.
            if (rechargeAdapter == null || rechargeAdapter.getSelectedProduct() == null) {
                ToastUtils.showToastRes(R.string.bm_select_recharge_money);
                return;
            }
            presenter.submitRecharge();
        } else if (v.getId() == R.id.tv_recharge_record) {//充值记录
            IntentUtils.startActivity(this, new Intent(this, RechargeRecordActivity.class));
            UmengUtils.onEvent(this, getString(R.string.event_myAccount_record));
        } else if (v.getId() == R.id.btn_back) {//返回
            if (!TextUtils.isEmpty(webCallback)) {
                // The result must be set before finish so that the caller receives it.
                saveCallbackResult();
            }
            finish();
        }
    }

    /**
     * 保存结果至上一个Activity
     */
    private void saveCallbackResult() {
        Intent intent = new Intent();
        intent.putExtra("WEB_CALLBACK", webCallback);
        // Sends the caller's callback value back with RESULT_OK.
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(webCallback)) {
            saveCallbackResult();
        }
        // The result is set before the default back handling finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void showPaymentItem(final List<PaymentBean> payments) {
        new ListDialog.Builder(this)
                .setItems(payments)
                .setOnItemClickListener(new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        PaymentBean bean = payments.get(position);
                        // Needs a product to still be selected when a payment method is picked;
                        // the recharge button checked this before the dialog opened.
                        final MyWalletInfoBean.ProductBean product = rechargeAdapter.getSelectedProduct();
                        // Orders a count of 1 of the selected product with the chosen pay code,
                        // then passes its price to the presenter.
                        presenter.createOrder(bean.payCode, 1, product.productIdentity);
                        presenter.onAmountSelected(product.price);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showLoadingView() {
        parentLayout.showLoading();
    }

    @Override
    public void hideLoadingView() {
        parentLayout.hideLoading();
    }

    @Override
    public void setBalance(String money) {
        balanceText.setText(money);
    }

    @Override
    public void setRechargeList(List<MyWalletInfoBean.ProductBean> products) {
        // Each call builds a new adapter, which replaces any earlier selection.
        rechargeRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        rechargeAdapter = new RechargeAdapter(this, products);
        rechargeRecyclerView.setAdapter(rechargeAdapter);
        // Preselecting the first product lets the recharge button proceed without a manual choice.
        rechargeAdapter.setSelected(0);
    }

    @Override
    public void setRechargeButtonVisibility(boolean visible) {
        rechargeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPayRule(String payRule) {
        payRuleText.setText(payRule);
    }

    @Override
    public void onPaySuccess() {
        // Without a web callback the screen stays open after payment.
        if (!TextUtils.isEmpty(webCallback)) {
            saveCallbackResult();
            finish();
        }
    }
}
