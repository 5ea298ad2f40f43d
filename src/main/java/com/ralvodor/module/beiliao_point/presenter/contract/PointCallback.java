package com.ralvodor.module.beiliao_point.presenter.contract;

import android.content.Context;

import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.parseBean.base.BaseBean;

/** What the points model reports back: the account, the products, an exchange; and the mall link. */
public interface PointCallback {
	void onAccountLoaded(MyPointBean bean);

	void onAccountError();

	void onProductsLoaded(RewardProductBean bean);

	void onProductsError();

	void onExchangeSuccess(BaseBean bean);

	void onExchangeError();

	void openCreditMall(Context context);
}
