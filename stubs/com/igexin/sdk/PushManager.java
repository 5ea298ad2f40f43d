// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. No push server is reached: a test
// hands a message to deliverMessage / deliverClientId, and while push is on it goes to the GTIntentService
// subclass that the app registered.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

	private static final String TAG = "PushManager";
	private static final PushManager INSTANCE = new PushManager();

	private Class<? extends GTIntentService> intentServiceClass;
	private boolean pushOn = true;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Log.d(TAG, "initialize");
	}

	public void initialize(Context context, Class<?> userServiceClass) {
		Log.d(TAG, "initialize " + userServiceClass);
	}

	public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
		intentServiceClass = serviceClass;
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}


	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		Log.d(TAG, "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
		return taskid != null && messageid != null;
	}

	/** Hands a transmitted message to the registered service; false when push is off or none is registered. */
	public boolean deliverMessage(Context context, GTTransmitMessage message) {
		GTIntentService service = newService();
		if (service == null) {
			return false;
		}
		service.onReceiveMessageData(context, message);
		return true;
	}

	/** Hands a client id to the registered service; false when push is off or none is registered. */
	public boolean deliverClientId(Context context, String clientid) {
		GTIntentService service = newService();
		if (service == null) {
			return false;
		}
		service.onReceiveClientId(context, clientid);
		return true;
	}

	private GTIntentService newService() {
		if (!pushOn || intentServiceClass == null) {
			return null;
		}
		try {
			return intentServiceClass.newInstance();
		} catch (Exception e) {
			Log.e(TAG, "cannot create " + intentServiceClass, e);
			return null;
		}
	}
}
