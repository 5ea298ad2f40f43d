package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.home.HomeFixture;

import com.ralvodor.teacher.TestServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** H5: the full timeline opened from the Mine tab's "my posts" lists the teacher's own posts in the class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassTimelineListActivityTest {

	private HomeFixture home;

	@Before
	public void setUp() throws Exception {
		home = new HomeFixture();
	}

	@After
	public void tearDown() {
		home.close();
	}

	@Test
	public void myPostsListsTheTeachersPosts() throws Exception {
		home.post("Finger painting in the yard");
		home.post("Music with drums");
		CheckinClassBean checkin = new CheckinClassBean();
		checkin.checkinid = home.checkinId;
		checkin.classid = home.classId;
		checkin.classname = "Sunflower Class";
		checkin.kindergartenid = home.kindergartenId;
		// As MineFragment opens it: style 2 (mine) with the check-in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)
				.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin);
		final Activity activity = home.start(ClassTimelineListActivity.class, intent);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Finger painting in the yard"));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Music with drums"));
	}
}
