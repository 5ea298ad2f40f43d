package com.ralvodor.module.babymgmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.ralvodor.module.babymgmt.activity.BabyInfoActivity;
import com.ralvodor.module.babymgmt.activity.EditBabyInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The roster's baby screen hands the baby on to adding a parent, with its id as a number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyInfoActivityTest {

	@Test
	public void addParentOpensWithTheBaby() {
		Intent intent = new Intent().putExtra("babymgmt_baby_id", "42").putExtra("baby_nick", "Mia")
				.putExtra("classid", "c1");
		BabyInfoActivity activity = Robolectric.buildActivity(BabyInfoActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup page = (ViewGroup) root.getChildAt(0);
		page.getChildAt(2).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.ralvodor.module.babymgmt.activity.AddParentActivity", next.getComponent().getClassName());
		assertEquals(42, next.getIntExtra("babymgmt_baby_id", -1));
		assertEquals("Mia", next.getStringExtra(EditBabyInfoActivity.INTENT_BABY_NAME_DEFAULT));
		assertEquals("c1", next.getStringExtra("classid"));
	}
}
