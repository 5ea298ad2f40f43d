package com.ralvodor.module.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvodor.module.habit.activity.HabitPublishActivity;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Publishing a habit check-in starts the class's habit on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HabitPublishActivityTest {

	@Rule
	public final HabitFixture fixture = new HabitFixture();

	@Test
	public void publishedCheckinStartsTheHabit() throws Exception {
		HabitListParseBean.Habits habit = new Gson().fromJson(
				fixture.habits().getAsJsonArray("list").get(0), HabitListParseBean.Habits.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HabitPublishActivity.class)
				.putExtra("checkinid", fixture.checkinId)
				.putExtra("HABIT_TASK", habit);
		final HabitPublishActivity activity = Robolectric.buildActivity(HabitPublishActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.edit_content)).setText("In bed by eight");
		activity.findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(activity::isFinishing);

		JsonObject first = fixture.habits().getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(1, first.get("status").getAsInt());
		assertEquals("1", first.get("count").getAsString());
		assertTrue(first.get("taskid").getAsString().length() > 0);
	}
}
