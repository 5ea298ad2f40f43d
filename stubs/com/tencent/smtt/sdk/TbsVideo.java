// Stand-in for the Tencent X5 TBS web view SDK (com.tencent.smtt), which is not used here: a thin wrapper over android.webkit.
// No X5 video player is present, so callers take their plain path.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsVideo {

	public static boolean canUseTbsPlayer(Context context) {
		return false;
	}
}
