/*
 * Static wrappers around the push SDK's PushManager. init registers GexinPushService and
 * GexinIntentService against the application context, and turnOn and turnOff toggle delivery. Any
 * exception from the SDK is logged and swallowed, so callers never see a failure.
 */
package com.ralvodor.igexin;

import android.content.Context;

import com.ralvodor.util.LogUtil;
import com.igexin.sdk.PushManager;

public class PushHelper {

	public static void init(Context context) {
		try {
			// The application context is passed so the registration is not bound to the calling
			// component's lifetime.
			PushManager.getInstance().initialize(context.getApplicationContext(), GexinPushService.class);
			PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GexinIntentService.class);
		} catch (Exception e) {
			LogUtil.error(e.toString());
		}
	}

	public static void turnOn(Context context) {
		try {
			PushManager.getInstance().turnOnPush(context);//个推开机
		} catch (Exception e) {
			LogUtil.error(e.toString());
		}
	}

	public static void turnOff(Context context) {
		try {
			PushManager.getInstance().turnOffPush(context);
		} catch (Exception e) {
			LogUtil.error(e.toString());
		}
	}
}
