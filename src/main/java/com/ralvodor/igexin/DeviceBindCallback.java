package com.ralvodor.igexin;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

import app.data.prefs.SharedPrefs;

/**
 * 绑定个推 clientid 的回调：服务器确认后记下已绑定的 id，下次相同的 id 不再上报
 */
public class DeviceBindCallback extends HttpCallback {

	private final GexinSdkMsgReceiver receiver;
	private final Context context;
	private final String clientId;

	public DeviceBindCallback(GexinSdkMsgReceiver receiver, Context context, String clientId) {
		this.receiver = receiver;
		this.context = context;
		this.clientId = clientId;
	}

	@Override
	public void onSuccess(int action, String response) {
		BaseBean data = GsonUtil.fromJson(response, BaseBean.class);
		if (data != null && data.errcode == 0) {
			SharedPrefs.putString("deviceid", clientId);
		}
		LogUtil.log(receiver.getClass().getSimpleName(), "bind clientid " + clientId + ": " + response);
	}
}
