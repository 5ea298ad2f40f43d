package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** The family-identity picker (nothing starts it): it marks the identity it is given, and returns the one tapped with its code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyIdentityActTest {

	private static ActivityController<MyIdentityAct> open(String identity) {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(MyIdentityAct.class,
				new Intent(RuntimeEnvironment.getApplication(), MyIdentityAct.class).putExtra("identity", identity)).setup();
	}

	private static int check(MyIdentityAct page, int box) {
		return page.findViewById(box).findViewById(R.id.textCheckIcon).getVisibility();
	}

	@Test
	public void tappedIdentityIsReturnedWithItsCode() {
		ActivityController<MyIdentityAct> controller = open("妈妈");
		MyIdentityAct page = controller.get();
		assertEquals(View.VISIBLE, check(page, R.id.rel_checkbox_1));
		page.findViewById(R.id.rel_identity_maternal_grandmother).performClick();
		assertEquals(View.GONE, check(page, R.id.rel_checkbox_1));
		assertEquals(View.VISIBLE, check(page, R.id.rel_checkbox_5));
		page.findViewById(R.id.navi_bar_leftbtn).performClick();
		assertEquals(999, shadowOf(page).getResultCode());
		Intent result = shadowOf(page).getResultIntent();
		assertEquals("6", result.getStringExtra("title"));
		assertEquals(((TextView) page.findViewById(R.id.text_identity_maternal_grandmother)).getText().toString().trim(),
				result.getStringExtra("identity"));
		controller.pause().stop().destroy();
	}

	@Test
	public void backWithoutATapReturnsTheGivenIdentityWithoutACode() {
		ActivityController<MyIdentityAct> controller = open("爷爷");
		MyIdentityAct page = controller.get();
		assertEquals(View.VISIBLE, check(page, R.id.rel_checkbox_3));
		page.onBackPressed();
		Intent result = shadowOf(page).getResultIntent();
		assertEquals("爷爷", result.getStringExtra("identity"));
		assertNull(result.getStringExtra("title"));
		controller.pause().stop().destroy();
	}
}
