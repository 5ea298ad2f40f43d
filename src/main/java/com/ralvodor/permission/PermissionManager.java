package com.ralvodor.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralvodor.activity.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks them and asks the user for the missing ones. The answer reaches the
 * callback through a small fragment that the request adds to the activity.
 */
public class PermissionManager {

	private static final String TAG = "PermissionManager";
	private static final String FRAGMENT_TAG = "com.ralvodor.permission.request";
	private static final int REQUEST_CODE = 0x7e11;

	private static PermissionManager sInstance;

	public static synchronized PermissionManager getInstance() {
		if (sInstance == null) {
			sInstance = new PermissionManager();
		}
		return sInstance;
	}

	public boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isGranted(Context context, String permission) {
		return hasPermission(context, permission);
	}

	/** Asks for every permission of the manifest that is not granted yet. */
	public void request(Activity activity, PermissionCallback callback) {
		String[] permissions = new String[0];
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				permissions = info.requestedPermissions;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "no package info", e);
		}
		request(activity, permissions, callback);
	}

	public void request(Activity activity, String[] permissions, PermissionCallback callback) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!hasPermission(activity, permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (callback != null) {
				if (missing.isEmpty()) {
					callback.onGranted();
				} else {
					callback.onDenied(missing.get(0));
				}
			}
			return;
		}
		FragmentManager fm = activity.getFragmentManager();
		RequestFragment fragment = new RequestFragment();
		fragment.permissions = missing.toArray(new String[missing.size()]);
		fragment.callback = callback;
		fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
		request(activity, permissions, callback);
	}

	/** Headless fragment that asks and reports the answer. */
	public static class RequestFragment extends Fragment {

		String[] permissions;
		PermissionCallback callback;

		@Override
		public void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (permissions == null) {
				// recreated by the system without its request: nothing to ask
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
			if (requestCode != REQUEST_CODE) {
				return;
			}
			String denied = grantResults.length == 0 ? permissions[0] : null;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied = names[i];
					break;
				}
			}
			if (callback != null) {
				if (denied == null) {
					callback.onGranted();
				} else {
					callback.onDenied(denied);
				}
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
