package com.ralvodor.igexin;

import android.content.Context;

import com.ralvodor.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传数据：把个推广播带来的 JSON 文本交给 PublicMessageCache 处理
 */
public class PushPayloadHandler {

	private static final PushPayloadHandler instance = new PushPayloadHandler();

	public static PushPayloadHandler getInstance() {
		return instance;
	}

	public void handlePayload(Context context, String data) {
		try {
			PublicMessageCache.getInstance().handleJsonMessage(context, new JSONObject(data));
		} catch (JSONException e) {
			LogUtil.error("PushPayloadHandler", "payload is not json: " + data);
		}
	}
}
