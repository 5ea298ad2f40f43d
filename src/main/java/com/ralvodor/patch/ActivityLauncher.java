package com.ralvodor.patch;

/**
 * Applies one patched class on the main thread: PatchManager posts it when patches must be
 * installed there.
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
