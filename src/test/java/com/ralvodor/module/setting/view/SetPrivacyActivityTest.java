package com.ralvodor.module.setting.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The permissions page lists each permission with whether it is granted, re-read on every resume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetPrivacyActivityTest {

	private static String stateOfRow(SetPrivacyActivity activity, int row) {
		RecyclerView list = activity.findViewById(R.id.setting_list);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_privacy_state)).getText().toString();
	}

	@Test
	public void cameraRowFollowsTheGrant() {
		ActivityController<SetPrivacyActivity> controller = Robolectric.buildActivity(SetPrivacyActivity.class).setup();
		SetPrivacyActivity activity = controller.get();
		RecyclerView list = activity.findViewById(R.id.setting_list);
		assertEquals(7, list.getAdapter().getItemCount());
		assertEquals(activity.getString(R.string.set_privacy_disabled), stateOfRow(activity, 0));

		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller.pause().resume();
		assertEquals(activity.getString(R.string.set_privacy_enabled), stateOfRow(activity, 0));
	}

	@Test
	public void albumRowFollowsStorageReadNotCamera() {
		ActivityController<SetPrivacyActivity> controller = Robolectric.buildActivity(SetPrivacyActivity.class).setup();
		SetPrivacyActivity activity = controller.get();
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		controller.pause().resume();
		assertEquals(activity.getString(R.string.set_privacy_disabled), stateOfRow(activity, 2));

		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		controller.pause().resume();
		assertEquals(activity.getString(R.string.set_privacy_enabled), stateOfRow(activity, 2));
	}
}
