package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** The static "enter a class as a teacher" page (nothing starts it): it shows its title; back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnterForTeacherAtyTest {

	@Test
	public void showsItsTitleAndBackCloses() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		ActivityController<EnterForTeacherAty> controller = Robolectric.buildActivity(EnterForTeacherAty.class,
				new Intent(RuntimeEnvironment.getApplication(), EnterForTeacherAty.class)).setup();
		EnterForTeacherAty page = controller.get();
		assertEquals(page.getString(R.string.enterclassselect_op3),
				((TextView) page.findViewById(R.id.title_bar_center_text)).getText().toString());
		page.findViewById(R.id.navi_bar_leftbtn).performClick();
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();
	}
}
