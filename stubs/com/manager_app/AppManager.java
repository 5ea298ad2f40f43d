// Stand-in for the manager app module (com.manager_app), whose source is not in the tree and which no registry serves.
// Holds the application for the module.
package com.manager_app;

import android.app.Application;

public class AppManager {

	private static final AppManager INSTANCE = new AppManager();

	public Application application;

	public static AppManager getInstance() {
		return INSTANCE;
	}
}
