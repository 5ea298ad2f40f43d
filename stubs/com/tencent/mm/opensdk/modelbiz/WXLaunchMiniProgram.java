// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry serves: the mini program launch request.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {

	public static class Req extends BaseReq {
		public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

		public String userName;
		public String path;
		public int miniprogramType;
	}
}
