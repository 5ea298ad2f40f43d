// Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry serves: a plain no-op.
package com.tencent.tauth;

public class Tencent {

	private static boolean permissionGranted;

	public static void setIsPermissionGranted(boolean granted) {
		permissionGranted = granted;
	}
}
