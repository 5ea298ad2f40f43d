package com.ralvodor.module.integral.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.teacher.TeacherFixture;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The prize shop tests' set-up: the stand-in server with a signed-in teacher; opens the screens the app starts
 * (through start, so close ends them).
 */
class ShopFixture extends TeacherFixture {

	static final String TEACHER = "13800000047";

	ShopFixture() {
		super(TEACHER, "Ms Lu", "secret47");
	}

	/** The screen the app started last, opened as it asked. */
	<T extends Activity> T next(Class<T> type) {
		android.content.Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The shown text view with this text under the view, or null. */
	static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static TextView find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}
}
