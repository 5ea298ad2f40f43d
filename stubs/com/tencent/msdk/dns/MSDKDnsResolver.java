// Stand-in for the Tencent HTTPDNS SDK (com.tencent.msdk.dns), which no registry serves: a plain no-op.
package com.tencent.msdk.dns;

import android.content.Context;
import android.util.Log;

public class MSDKDnsResolver {

	private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

	public static MSDKDnsResolver getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Log.d("MSDKDnsResolver", "init");
	}
}
