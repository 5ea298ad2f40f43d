package com.ralvodor.module.login.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.data.prefs.SharedPrefs;

/** The test page (nothing starts it): it asks at once whether the person is sure; OK closes the page, cancel keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextActivityTest {

	private static ConfirmDialog shown() {
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void okClosesThePageCancelKeepsIt() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)).setup();
		ConfirmDialog dialog = shown();
		dialog.cancelButton.performClick();
		assertFalse(dialog.isShowing());
		assertFalse(controller.get().isFinishing());
		controller.pause().stop().destroy();

		controller = Robolectric.buildActivity(TextActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)).setup();
		dialog = shown();
		dialog.okButton.performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}
}
