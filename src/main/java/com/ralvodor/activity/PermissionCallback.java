package com.ralvodor.activity;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Hears the answer to a runtime permission request. Made with a context, a refusal is shown to
 * the user in a toast.
 */
public abstract class PermissionCallback {

	private static final String TAG = "PermissionCallback";

	private Context context;

	public PermissionCallback() {
	}

	public PermissionCallback(Context context) {
		this.context = context;
	}

	/** Every permission asked for is granted. */
	public void onGranted() {
	}

	/** The given permission was refused. */
	public void onDenied(String permission) {
		Log.w(TAG, "permission denied: " + permission);
		if (context != null) {
			Toast.makeText(context, "权限被拒绝：" + permission, Toast.LENGTH_SHORT).show();
		}
	}
}
