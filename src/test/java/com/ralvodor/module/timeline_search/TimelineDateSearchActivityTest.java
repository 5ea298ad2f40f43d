package com.ralvodor.module.timeline_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Searching my timeline by month lists only my posts of the month picked, from my timeline or the search screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineDateSearchActivityTest {

	@Rule
	public final HomeFixture home = new HomeFixture();
	private CheckinClassBean checkin;
	/** the middle of the month two months back, when the older post was made */
	private final Calendar earlier = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		earlier.add(Calendar.MONTH, -2);
		earlier.set(Calendar.DAY_OF_MONTH, 10);
		home.server.server.datePost(home.post("Autumn leaves collage"), earlier.getTimeInMillis());
		home.post("Snowman day");
		checkin = new CheckinClassBean();
		checkin.checkinid = home.checkinId;
		checkin.classid = home.classId;
		checkin.kindergartenid = home.kindergartenId;
		checkin.classname = "Sunflower Class";
	}

	/** Taps the screen's calendar icon and picks a day of the month given. */
	private static void pickMonth(Activity activity, Calendar month) {
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.iv_right_icon));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 15);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void monthPickedOnMyTimelineListsMyPostsOfThatMonth() throws Exception {
		// My timeline as the Mine tab opens it.
		final Activity timeline = home.start(ClassTimelineListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)
						.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(timeline, "Snowman day"));

		pickMonth(timeline, earlier);
		Intent next = shadowOf(timeline).getNextStartedActivity();
		assertEquals(TimelineDateSearchActivity.class.getName(), next.getComponent().getClassName());
		final Activity search = home.start(TimelineDateSearchActivity.class, next);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(search, "Autumn leaves collage"));
		assertFalse(HomeFixture.shows(search, "Snowman day"));
		assertTrue(HomeFixture.shows(search, new SimpleDateFormat("yyyy年MM月").format(earlier.getTime())));
	}

	/** A reply that comes while the phone reports no network shows the retry view; a tap on it loads again. */
	@Test
	public void retryAfterAReplyWhileOfflineReloads() throws Exception {
		android.net.ConnectivityManager network = (android.net.ConnectivityManager)
				RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		final Activity search = home.start(TimelineDateSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TimelineDateSearchActivity.class).putExtra("checkin", checkin));
		android.view.View retry = search.findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> retry.getVisibility() == android.view.View.VISIBLE);
		shadowOf(network).setActiveNetworkInfo(online);
		retry.performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(search, "Snowman day"));
	}

	@Test
	public void anotherMonthPickedOnTheSearchScreenReloadsTheList() throws Exception {
		Calendar monthStart = (Calendar) earlier.clone();
		monthStart.set(Calendar.DAY_OF_MONTH, 1);
		final Activity search = home.start(TimelineDateSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TimelineDateSearchActivity.class)
						.putExtra("Timeline_Style_Key", 2).putExtra("checkin", checkin)
						.putExtra("SELECTED_TIMESTAMP", monthStart.getTimeInMillis()).putExtra("FIRST_TIMELINE_TIMESTAMP", 0L));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(search, "Autumn leaves collage"));

		pickMonth(search, Calendar.getInstance());
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(search, "Snowman day"));
		assertFalse(HomeFixture.shows(search, "Autumn leaves collage"));
		assertTrue(HomeFixture.shows(search, new SimpleDateFormat("yyyy年MM月").format(Calendar.getInstance().getTime())));
	}
}
