// Stand-in for the Tencent Beacon analytics SDK (com.tencent.beacon), which no registry serves: a plain no-op.
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

public class UserAction {

	public static void initUserAction(Context context) {
		Log.d("UserAction", "initUserAction");
	}
}
