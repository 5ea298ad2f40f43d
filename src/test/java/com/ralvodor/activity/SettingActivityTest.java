package com.ralvodor.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.setting.view.AboutBeiliaoAty;
import com.ralvodor.teacher.R;
import com.ralvodor.util.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.data.prefs.SharedPrefs;

/** The old settings screen (started directly, nothing in the app opens it): its rows and the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingActivityTest {

	private ActivityController<SettingActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private SettingActivity open() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup();
		return controller.get();
	}

	@Test
	public void withoutAQuotaTheAccountRowsStayHiddenAndTheOthersOpenTheirScreens() {
		SettingActivity activity = open();
		for (int id : new int[] {R.id.rel_SendBox, R.id.rel_Heimingdan, R.id.rel_tongzhi, R.id.rel_login_out}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.rel_feedback).performClick();
		assertEquals(FeedbackBaby.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.rel_AboutBeiliao).performClick();
		assertEquals(AboutBeiliaoAty.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheFolderAndSaysSo() throws Exception {
		File cached = new File(StorageUtils.getCacheDir(), "pictures.bin");
		Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
		SettingActivity activity = open();
		View row = activity.findViewById(R.id.rel_clearcache);
		TextView size = row.findViewById(R.id.tv_right);
		waitFor(() -> "2.00M".equals(size.getText().toString()));

		row.performClick();
		waitFor(() -> "0.0M".equals(size.getText().toString()));
		assertEquals(activity.getString(R.string.setting_clearcachesuccess), ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}
}
