// Stand-in for the payment SDK module (com.ralvodor.pay), which is not in the tree and which no registry serves.
package com.ralvodor.pay.api.callback;

import com.ralvodor.pay.bean.PayResultBean;

/** Told how a payment ended. */
public interface PayResultCallback {

	void onPayResult(PayResultBean payResultBean, int payType);
}
