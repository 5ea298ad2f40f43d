package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The unread-parents list of a post asks the server; a signed-out user is told to sign in again. */
@RunWith(RobolectricTestRunner.class)
// A plain application while MyApplication is not yet in the build.
@Config(application = android.app.Application.class)
public class ParentsRemindAtyTest {

	@Rule
	public final TestServer server = new TestServer();

	@Test
	public void signedOutUserIsToldToSignInAgain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, ParentsRemindAty.class)
				.putExtra("timelineid", "1001").putExtra("checkinid", "1002");
		Robolectric.buildActivity(ParentsRemindAty.class, intent).setup();

		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	/** The teacher opens the reminder list of a post as its "remind parents" action does and sends the reminder. */
	@Test
	public void teacherRemindsTheParentsWhoHaveNotReadThePost() throws Exception {
		server.close();
		try (HomeFixture home = new HomeFixture().start()) {
			String id = home.post("Bring a hat tomorrow");
			com.google.gson.JsonObject reader = home.parent("13900000081", "Mrs Li");
			com.google.gson.JsonObject waiting = home.parent("13900000082", "Mr Wu");
			// Mrs Li opens the post; Mr Wu has not.
			home.server.callAs(reader, "teacher/timeline/detail", "timelineid", id);

			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentsRemindAty.class)
					.putExtra("checkinid", home.checkinId).putExtra("timelineid", id)
					.putExtra("classid", home.classId).putExtra("classname", "Sunflower Class")
					.putExtra("kid", home.kindergartenId);
			final android.app.Activity activity = home.start(ParentsRemindAty.class, intent);
			TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(activity, "Mr Wu") && HomeFixture.shows(activity, "Mrs Li"));

			// the bottom bar under the list
			com.ralvodor.teacher.Finger.tap(activity.findViewById(com.ralvodor.teacher.R.id.rel_add));
			TestServer.waitFor(java.time.Duration.ofMillis(100), () -> activity.isFinishing());
			assertEquals(activity.getString(com.ralvodor.teacher.R.string.remind_success), ShadowToast.getTextOfLatestToast());
			assertEquals(1, home.server.callAs(waiting, "stub/member/reminds").getAsJsonArray("list").size());
			assertEquals(0, home.server.callAs(reader, "stub/member/reminds").getAsJsonArray("list").size());
		}
	}
	/** A reminder sent for a post shows its time when the post's list opens again, and not on another post's list. */
	@Test
	public void theLastRemindTimeBelongsToItsOwnPost() throws Exception {
		server.close();
		try (HomeFixture home = new HomeFixture().start()) {
			String first = home.post("Bring a hat tomorrow");
			String second = home.post("Sports day on Friday");
			home.parent("13900000083", "Mr Wu");
			final android.app.Activity reminded = home.start(ParentsRemindAty.class, new Intent(RuntimeEnvironment.getApplication(),
					ParentsRemindAty.class).putExtra("checkinid", home.checkinId).putExtra("timelineid", first));
			TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(reminded, "Mr Wu"));
			com.ralvodor.teacher.Finger.tap(reminded.findViewById(com.ralvodor.teacher.R.id.rel_add));
			TestServer.waitFor(java.time.Duration.ofMillis(100), () -> reminded.isFinishing());

			android.app.Activity again = home.start(ParentsRemindAty.class, new Intent(RuntimeEnvironment.getApplication(),
					ParentsRemindAty.class).putExtra("checkinid", home.checkinId).putExtra("timelineid", first));
			assertEquals(android.view.View.VISIBLE, again.findViewById(com.ralvodor.teacher.R.id.text_remind_time).getVisibility());
			android.app.Activity other = home.start(ParentsRemindAty.class, new Intent(RuntimeEnvironment.getApplication(),
					ParentsRemindAty.class).putExtra("checkinid", home.checkinId).putExtra("timelineid", second));
			assertEquals(android.view.View.GONE, other.findViewById(com.ralvodor.teacher.R.id.text_remind_time).getVisibility());
		}
	}
}
