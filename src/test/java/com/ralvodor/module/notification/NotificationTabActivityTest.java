package com.ralvodor.module.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.fragment.notification.NotificationFragment;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.webview.WebviewAct;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Scanner;

/** The kindergarten's notices by title in three tabs (all, the teacher's own, the managers'); a tap opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationTabActivityTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001007");
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fixture.app;
	}

	private String notice(String title, boolean edu) throws Exception {
		fixture.call("stub/notice/add", "kid", fixture.kindergartenId, "title", title, "edu", edu ? "1" : "0");
		return title;
	}

	/** Opened as the manageNotice link does: kindergarten, class and class name. */
	private NotificationTabActivity open(String className) {
		Intent intent = new Intent(app, NotificationTabActivity.class).putExtra("kid", fixture.kindergartenId)
				.putExtra("classId", "").putExtra("className", className);
		return Robolectric.buildActivity(NotificationTabActivity.class, intent).setup().get();
	}

	private static NotificationFragment tab(NotificationTabActivity activity, int position) {
		Fragment host = activity.getSupportFragmentManager().getFragments().get(0);
		for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
			if (fragment instanceof NotificationFragment
					&& fragment.getArguments().getInt("INTENT_POSITION") == position) {
				return (NotificationFragment) fragment;
			}
		}
		return null;
	}

	private static boolean shows(NotificationTabActivity activity, int position, String text) {
		NotificationFragment fragment = tab(activity, position);
		if (fragment == null || fragment.getView() == null) {
			return false;
		}
		ListView list = (ListView) fragment.getView();
		Shadows.shadowOf(list).populateItems();
		return MessagesFixture.findText(list, text) != null;
	}

	@Test
	public void noticesShowInTheirTabs() throws Exception {
		String first = notice("Sports day on Friday", false);
		String second = notice("Bring a coat", false);
		String managers = notice("Inspection next week", true);
		NotificationTabActivity activity = open("Class A");
		TestServer.waitFor(() -> shows(activity, 0, first) && shows(activity, 0, second) && shows(activity, 2, managers));
		assertFalse(shows(activity, 0, managers));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tabs).getVisibility());

		// A tap opens the notice's page.
		MessagesFixture.findText(tab(activity, 0).getView(), first).performClick();
		Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewAct.class.getName(), page.getComponent().getClassName());
		Scanner notice = new Scanner(new URL(page.getStringExtra("weburl")).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(notice.next().contains(first));
	}

	@Test
	public void ownTabShowsOnlyTheTeachersNotices() throws Exception {
		String own = notice("My class trip", false);
		fixture.server.register("13800001008", "Teacher", "secret1");
		JsonObject colleague = fixture.server.signIn("13800001008", "secret1");
		String theirs = "Colleague's notice";
		fixture.server.callAs(colleague, "stub/notice/add", "kid", fixture.kindergartenId, "title", theirs, "edu", "0");
		NotificationTabActivity activity = open("Class A");
		TestServer.waitFor(() -> shows(activity, 1, own) && shows(activity, 0, theirs));
		// the teacher's own tab, opened by its tab
		com.ralvodor.teacher.Finger.tap(((com.ralvodor.view.SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1));
		assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
		assertFalse(shows(activity, 1, theirs));
	}

	/** Turning the phone rebuilds the screen: the notices show on it again (not left off the screen). */
	@Test
	public void turningThePhoneKeepsTheNotices() throws Exception {
		String first = notice("Picnic on Monday", false);
		org.robolectric.android.controller.ActivityController<NotificationTabActivity> screen = Robolectric.buildActivity(NotificationTabActivity.class,
				new Intent(app, NotificationTabActivity.class).putExtra("kid", fixture.kindergartenId).putExtra("classId", "").putExtra("className", "Class A")).setup();
		NotificationTabActivity turned = screen.recreate().get();
		TestServer.waitFor(() -> shows(turned, 0, first));
		assertNotNull(turned.findViewById(R.id.viewPager));
	}

	@Test
	public void teachersClassHidesTheTabs() throws Exception {
		String first = notice("Staff meeting", false);
		NotificationTabActivity activity = open("老师班");
		TestServer.waitFor(() -> shows(activity, 0, first));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_tabs).getVisibility());
		assertNotNull(tab(activity, 2));
	}
}
