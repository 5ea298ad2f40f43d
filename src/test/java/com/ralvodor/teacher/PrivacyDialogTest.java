package com.ralvodor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.ralvodor.fragment.PrivacyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** The privacy dialog sign-in shows first: agreeing needs the ticked box and is remembered. */
@RunWith(RobolectricTestRunner.class)
// A plain application while MyApplication is not yet in the build.
@Config(application = android.app.Application.class)
public class PrivacyDialogTest {

	private final StringBuilder answers = new StringBuilder();
	private Activity activity;

	@Before
	public void setUp() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private PrivacyDialog dialog() {
		return new PrivacyDialog(activity, new PrivacyDialog.PrivacyListener() {
			@Override
			public void onAgreed() {
				answers.append("agreed ");
			}

			@Override
			public void onRefused() {
				answers.append("refused ");
			}
		});
	}

	@Test
	public void agreeingNeedsTheTickedBoxAndIsRemembered() {
		PrivacyDialog dialog = dialog();
		assertTrue(dialog.showIfNeeded());

		dialog.findView(R.id.btn_yes).performClick();
		assertEquals(activity.getString(R.string.guid_privacy_cancel_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("", answers.toString());

		((CheckBox) dialog.findView(com.ralvodor.wallet.R.id.check_box)).setChecked(true);
		dialog.findView(R.id.btn_yes).performClick();
		assertEquals("agreed ", answers.toString());
		assertTrue(SharedPrefs.getBoolean(PrivacyDialog.privacyShownKey, false));
		assertFalse(dialog().showIfNeeded());
	}
}
