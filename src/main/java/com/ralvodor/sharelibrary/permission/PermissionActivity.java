package com.ralvodor.sharelibrary.permission;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that ask for runtime permissions (through PermissionManager) and check the
 * notification permission (through NotificationPermission).
 */
public class PermissionActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationPermission.init(this);
	}
}
