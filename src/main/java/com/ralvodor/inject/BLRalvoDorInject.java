package com.ralvodor.inject;

/**
 * Patch hook: a loaded patch class implements this and is set into a class's static $blinject
 * field (see PatchManager). While the field is null the class runs its own code.
 */
public interface BLRalvoDorInject {

	/** Whether the patch replaces the method with the given "name.(descriptor)" signature. */
	boolean isSupport(String methodSignature);

	/** Runs the patched method; args are the instance (if any) followed by the call's arguments. */
	Object ralvodor$inject(String methodSignature, Object... args);
}
