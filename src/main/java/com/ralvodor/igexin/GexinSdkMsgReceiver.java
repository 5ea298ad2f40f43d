/*
 * Handles push SDK broadcasts. Action 10001 carries a pass-through payload: it is acknowledged to
 * the push service and then handed as text to PushPayloadHandler. Action 10002 carries a client
 * id, which is posted to the server for device binding only when it differs from the stored
 * "deviceid" and a user is logged in. Each method first checks the static $blinject hook, and if
 * the hook supports that method's key, the whole call goes to the hook instead of the local body.
 */
package com.ralvodor.igexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;
import com.igexin.sdk.PushManager;

import app.data.prefs.SharedPrefs;

public class GexinSdkMsgReceiver extends BroadcastReceiver {

	/**
	 * Shared by all receiver instances; volatile so that a hook set from another thread is seen by
	 * the next broadcast.
	 */
	public static volatile BLRalvoDorInject $blinject;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != $blinject && $blinject.isSupport("onReceive.(Landroid/content/Context;Landroid/content/Intent;)V")) {
			$blinject.ralvodor$inject("onReceive.(Landroid/content/Context;Landroid/content/Intent;)V", this, context, intent);
		} else {
			Bundle bundle = intent.getExtras();
			// Intents without extras are ignored entirely.
			if (null != bundle) {
				LogUtil.print("onReceive() action=" + bundle.getInt("action"));

				switch (bundle.getInt("action")) {
					case 10001:// 获取透传数据
						byte[] payload = bundle.getByteArray("payload");
						String taskid = bundle.getString("taskid");
						String messageid = bundle.getString("messageid");
						// 第三方回执调用接口
						boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
						System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
						// The feedback call runs before this check, so a missing payload is still
						// acknowledged.
						if (payload != null) {
							// Decodes with the platform default charset.
							String data = new String(payload);
							LogUtil.log(getClass().getSimpleName(), "Got Payload:" + data);
							PushPayloadHandler.getInstance().handlePayload(context, data);
						}
						break;
					case 10002:// 获取ClientID(CID)
						registerDeviceClientId(context, bundle);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 注册个推获取的idClient
	 */
	private void registerDeviceClientId(Context context, Bundle bundle) {
		if (null != $blinject && $blinject.isSupport("a.(Landroid/content/Context;Landroid/os/Bundle;)V")) {
			$blinject.ralvodor$inject("a.(Landroid/content/Context;Landroid/os/Bundle;)V", this, context, bundle);
		} else {
			String clientid = SharedPrefs.getString("deviceid", "");
			String serverCid = bundle.getString("clientid");
			// For example, a stored "" and a new id "abc" with a logged-in user triggers the post;
			// when logged out nothing is sent, and since this method never writes "deviceid", a
			// later 10002 broadcast retries.
			if (!TextUtils.equals(clientid, serverCid) && LoginHelper.isLogin()) {// 未绑定过或者不一致id
				RequestParams params = new RequestParams();
				params.put("deviceid", serverCid);
				RequestManager.getInstance().post(R.string.teacher_member_device, params, new DeviceBindCallback(this, context, serverCid));
			}
			// Logs both ids whether or not a bind request was sent.
			LogUtil.log(getClass().getSimpleName(), "clientid:" + clientid + " serverCid:" + serverCid);
		}
	}
}
