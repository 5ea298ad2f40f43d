package com.ralvodor.patch;

/**
 * Applies one patched class on the thread it is posted to (PatchManager posts it to the main thread
 * when postToMainThread is set).
 */
class ActivityLauncher implements Runnable {

	private final String className;
	private final Class<?> replaceCls;

	ActivityLauncher(String className, Class<?> replaceCls) {
		this.className = className;
		this.replaceCls = replaceCls;
	}

	@Override
	public void run() {
		PatchManager.applyPatchSync(className, replaceCls);
	}
}
