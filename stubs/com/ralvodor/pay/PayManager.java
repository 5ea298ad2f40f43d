// Stand-in for the payment SDK module (com.ralvodor.pay), which is not in the tree and which no registry serves:
// no payment provider is reachable here, so a payment is handed to the H5 pay handler (a web page) when one is set.
package com.ralvodor.pay;

import android.app.Activity;

import com.ralvodor.pay.api.callback.H5PayHandler;
import com.ralvodor.pay.api.callback.PayResultCallback;
import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.util.GsonUtil;

public class PayManager {

	private static PayManager instance;
	private H5PayHandler h5PayHandler;
	private PayResultCallback resultCallback;

	public static synchronized PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	public void setH5PayHandler(H5PayHandler handler) {
		h5PayHandler = handler;
	}

	public void pay(Activity activity, String orderInfo, PayResultCallback callback) {
		payWithType(activity, orderInfo, 0, callback);
	}

	public void payWithType(Activity activity, String orderInfo, int payType, PayResultCallback callback) {
		resultCallback = callback;
		if (h5PayHandler != null) {
			h5PayHandler.openH5Pay(activity, orderInfo);
		}
	}

	/** Hands the result (JSON) of the payment under way to the one who started it. */
	public void dispatchPayResult(String json, int payType) {
		PayResultCallback callback = resultCallback;
		resultCallback = null;
		if (callback != null) {
			callback.onPayResult(GsonUtil.fromJson(json, PayResultBean.class), payType);
		}
	}
}
