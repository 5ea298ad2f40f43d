package com.ralvodor.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A registry of the app's services by name, set up with the application context. */
public class AppServiceManager {

	private static AppServiceManager sInstance;

	private Context context;
	private final Map<String, Object> services = new HashMap<String, Object>();

	public static synchronized AppServiceManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppServiceManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public synchronized void register(String name, Object service) {
		services.put(name, service);
	}

	public synchronized Object get(String name) {
		return services.get(name);
	}
}
