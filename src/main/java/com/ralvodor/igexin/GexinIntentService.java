/*
 * Receives the push SDK's intent-service callbacks. A newly assigned client id is uploaded to the
 * server when it differs from the stored one and a user is logged in. Transmitted payloads are
 * parsed as JSON, tagged with their task and message ids and handed to PublicMessageCache. Arrived
 * and clicked notifications are acknowledged back to the SDK with feedback codes. The "deviceid"
 * preference is the shared state: it is written only after an upload answered with errcode 0 and
 * cleared on failure, so a later client id callback uploads again.
 */
package com.ralvodor.igexin;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.prefs.SharedPrefs;

public class GexinIntentService extends GTIntentService {

	private static final String TAG = "GexinIntentService";

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveClientId(final Context context, String clientid) {
		// Called when the SDK assigns a client id; uploadDeviceId skips the request when it
		// matches the stored id.
		uploadDeviceId(context, clientid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		if (msg == null) {
			return;
		}
		msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		// Both feedback reports are sent before the payload is examined, so they go out even when
		// the payload is absent or not valid JSON; their results only reach the debug log.
		boolean b1 = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 60001);
		boolean b2 = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		LogUtil.debug(TAG, String.format("个推回执上报结果：taskid=%s, messageid=%s, b1=%s, b2=%s", taskid, messageid, b1, b2));
		if (payload != null) {
			// Bytes are decoded with the platform default charset.
			String data = new String(payload);
			LogUtil.debug(TAG, "Got Payload:" + data);
			try {
				JSONObject json = new JSONObject(data);
				// The ids are merged into the payload object so the cache receives them with the
				// message fields; put overwrites any payload keys with the same names.
				json.put("taskid", taskid);
				json.put("messageid", messageid);
				PublicMessageCache.getInstance().handleJsonMessage(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtil.debug(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}


	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {
		if (message == null) {
			return;
		}
		String taskid = message.getTaskId();
		String messageid = message.getMessageId();
		// Arrival reports the same code as the second transmitted-message report, while clicks
		// below report a different code.
		PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		LogUtil.info(TAG, String.format("onNotificationMessageArrived, taskid=%s, messageid=%s, title=%s, content=%s",
				taskid, messageid, message.getTitle(), message.getContent()));
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
		if (message == null) {
			return;
		}
		String taskid = message.getTaskId();
		String messageid = message.getMessageId();
		PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90002);
		LogUtil.info(TAG, String.format("onNotificationMessageClicked, taskid=%s, messageid=%s, title=%s, content=%s",
				taskid, messageid, message.getTitle(), message.getContent()));
	}

	private void uploadDeviceId(final Context context, final String cid) {
		String storedDeviceId = SharedPrefs.getString("deviceid", "");
		LogUtil.debug("uploadDeviceId", "-----" + cid+"====cid==="+storedDeviceId);

		// Uploads only when the id changed and a user is logged in; when nobody is logged in
		// nothing is stored, so the check repeats on the next client id callback.
		if (!TextUtils.equals(storedDeviceId, cid) && LoginHelper.isLoggedIn()) {
			RequestParams params = new RequestParams();
			params.put("deviceid", cid);
			HttpManager.getInstance().requestServer3Get(R.string.teacher_member_device, params,
					new HttpCallback() {
						@Override
						public void onSuccess(int statusCode, String response) {
							LogUtil.debug("uploadDeviceId", "onSuccess-----" + response);
							// A response that fails to parse or carries a nonzero errcode leaves
							// the stored id unchanged, so a later callback repeats the upload.
							BaseBean data = GsonUtil.fromJson(response, BaseBean.class);
							if (data != null && data.errcode == 0) {
								SharedPrefs.init(context);
								SharedPrefs.putString("deviceid", cid);
							}
						}

						@Override
						public void onStart(int statusCode) {

						}

						@Override
						public void onProgress(int statusCode, float progress) {

						}

						@Override
						public void onFailure(int statusCode, Throwable error) {
							LogUtil.debug("uploadDeviceId", "onFail-----" + error.getMessage());
							// Clearing the stored id makes the next client id callback upload
							// again, even if the id itself is unchanged.
							SharedPrefs.putString("deviceid", "");
						}
					});
		}
	}
}
