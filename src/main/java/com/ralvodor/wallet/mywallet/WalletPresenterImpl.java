package com.ralvodor.wallet.mywallet;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.sharelibrary.bean.PaymentBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.List;

/**
 * Loads the balance and the top-up products, then runs a top-up: pick a payment type, create the
 * order, pay it. The screen is told of success only when the server reports the order paid.
 */
public class WalletPresenterImpl implements WalletContract.WalletPresenter {
	private final Context context;
	private final WalletContract.WalletView view;
	/** Launched from a web page: the screen returns its result once paid. */
	private final boolean fromWeb;
	private final WalletContract.WalletModel model = new WalletModelImpl();
	private int amount;

	public WalletPresenterImpl(Context context, WalletContract.WalletView view, boolean fromWeb) {
		this.context = context;
		this.view = view;
		this.fromWeb = fromWeb;
	}

	@Override
	public void loadData() {
		view.showLoadingView();
		model.getProductList(new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				view.hideLoadingView();
				ProductListResult result = GsonUtil.fromJson(response, ProductListResult.class);
				if (result == null || result.errcode != 0) {
					showError(result == null ? null : result.errmsg);
					return;
				}
				view.setBalance(result.balance);
				view.setPayRule(result.payRule);
				view.setRechargeList(result.products);
				view.setRechargeButtonVisibility(result.products != null && !result.products.isEmpty());
			}

			@Override
			public void onFailure(int action, Throwable error) {
				view.hideLoadingView();
				showError(null);
			}
		});
	}

	@Override
	public void submitRecharge() {
		model.getPaymentList(new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				PaymentListResult result = GsonUtil.fromJson(response, PaymentListResult.class);
				if (result == null || result.errcode != 0) {
					showError(result == null ? null : result.errmsg);
					return;
				}
				view.showPaymentItem(result.payments);
			}
		});
	}

	@Override
	public void onAmountSelected(int amount) {
		this.amount = amount;
	}

	@Override
	public void createOrder(final int payCode, int count, final String productIdentity) {
		model.createOrder(count, productIdentity, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				OrderResult result = GsonUtil.fromJson(response, OrderResult.class);
				if (result == null || result.errcode != 0) {
					showError(result == null ? null : result.errmsg);
					return;
				}
				pay(result.orderNo, productIdentity, payCode);
			}
		});
	}

	@Override
	public void pay(String orderNo, String productIdentity, int payCode) {
		model.payOrder(orderNo, productIdentity, payCode, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				PayResult result = GsonUtil.fromJson(response, PayResult.class);
				if (result == null || result.errcode != 0 || !result.paid) {
					showError(result == null ? null : result.errmsg);
					return;
				}
				view.onPaySuccess();
				if (!fromWeb) {
					loadData();
				}
			}
		});
	}

	private void showError(String errmsg) {
		ToastUtils.showToast(context, errmsg == null ? context.getString(com.ralvodor.wallet.R.string.bm_pay_failed) : errmsg);
	}

	static class ProductListResult {
		int errcode;
		String errmsg;
		String balance;
		String payRule;
		List<MyWalletInfoBean.ProductBean> products;
	}

	static class PaymentListResult {
		int errcode;
		String errmsg;
		List<PaymentBean> payments;
	}

	static class OrderResult {
		int errcode;
		String errmsg;
		String orderNo;
	}

	static class PayResult {
		int errcode;
		String errmsg;
		boolean paid;
	}
}
