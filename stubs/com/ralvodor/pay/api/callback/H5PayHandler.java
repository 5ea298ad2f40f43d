// Stand-in for the payment SDK module (com.ralvodor.pay), which is not in the tree and which no registry serves.
package com.ralvodor.pay.api.callback;

import android.content.Context;

/** Opens a payment that is made on a web page. */
public interface H5PayHandler {

	void openH5Pay(Context context, String orderInfo);
}
