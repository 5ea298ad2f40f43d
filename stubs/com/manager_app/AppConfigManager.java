// Stand-in for the manager app module (com.manager_app), whose source is not in the tree and which no registry serves.
// The module's remote app configuration: there is no configuration service here, so a request
// reports that none could be had and the caller goes on with its cached configuration.
package com.manager_app;

import com.ralvodor.http.HttpCallback;

import java.io.IOException;

public class AppConfigManager {

	private static final AppConfigManager INSTANCE = new AppConfigManager();

	public static AppConfigManager getInstance() {
		return INSTANCE;
	}

	public void requestConfig(boolean force, HttpCallback callback) {
		if (callback != null) {
			callback.onFailure(0, new IOException("no app configuration service"));
		}
	}
}
