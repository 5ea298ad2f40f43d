package com.ralvodor.sharelibrary.manager;

import java.util.HashSet;
import java.util.Set;

/** What the shared library gets from the app: the share handler and the app's configuration. */
public class ShareLibraryManager {

	/** Shares content for the shared library's screens. */
	public interface ShareHandler {
	}

	/** The app's configuration as the shared library needs it. */
	public static class Config {
		private final Set<String> gltKindergartens = new HashSet<String>();

		/** True for a kindergarten of the Glt group (it has a third contacts tab). */
		public boolean isGltKindergarten(String kindergartenId) {
			return kindergartenId != null && gltKindergartens.contains(kindergartenId);
		}

		public void setGltKindergartens(Set<String> ids) {
			gltKindergartens.clear();
			if (ids != null) {
				gltKindergartens.addAll(ids);
			}
		}
	}

	private static ShareLibraryManager sInstance;
	private ShareHandler shareHandler;
	private final Config config = new Config();

	public static synchronized ShareLibraryManager getInstance() {
		if (sInstance == null) {
			sInstance = new ShareLibraryManager();
		}
		return sInstance;
	}

	public void setShareHandler(ShareHandler handler) {
		this.shareHandler = handler;
	}

	public ShareHandler getShareHandler() {
		return shareHandler;
	}

	public Config getConfig() {
		return config;
	}
}
