package com.ralvodor.wechat;

import android.content.Context;

import com.ralvodor.util.LogUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 打开微信小程序
 */
public class MiniProgramLauncher {

	public static void launch(Context context, String appId, String name, String path) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = name;
		req.path = path;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		if (!api.sendReq(req)) {
			LogUtil.e("MiniProgramLauncher", "launch failed: " + name);
		}
	}
}
