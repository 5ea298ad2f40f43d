package com.ralvodor.module.share.contacts;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralvodor.constants.AppConstants;
import com.ralvodor.module.share.contacts.search.ContactSearchActivity;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** C8 contacts screen: the teachers tab lists the kindergarten's staff; search finds contacts by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsActivityTest {
	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000181", "Ms Han", "secret81");
	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = me.call("teacher/kindergarten/create", "name", "Sunny", "province", "p", "city", "c", "address", "a").get("kindergartenid").getAsString();
	}

	private static com.ralvodor.module.share.contacts.fragments.BaseContactsFragment teachers(ContactsActivity activity) {
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.ralvodor.module.share.contacts.fragments.TeacherContactsFragment) {
				return (com.ralvodor.module.share.contacts.fragments.BaseContactsFragment) f;
			}
		}
		throw new AssertionError("no teachers tab");
	}

	@Test
	public void teachersTabAndSearch() throws Exception {
		HashMap<String, String> extras = new HashMap<>();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
				.putExtra("kindergartenid", kid).putExtra("classid", "0").putExtra("checkinid", "0").putExtra(AppConstants.MAP_PARAMS_KEY, extras);
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
		waitFor(() -> !teachers(activity).getContacts().isEmpty());
		assertEquals("Ms Han", teachers(activity).getContacts().get(0).getNick());
		Finger.tap(activity.searchLayout);
		assertTrue("the tab strip is on the screen", activity.tabLayout.getGlobalVisibleRect(new android.graphics.Rect()));
		Finger.tap(activity.tabLayout.getTabAt(1));
		assertEquals(1, activity.viewPager.getCurrentItem());
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactSearchActivity.class.getName(), search.getComponent().getClassName());
		ContactSearchActivity s = Robolectric.buildActivity(ContactSearchActivity.class, search).setup().get();
		s.searchEdit.setText("Han");
		assertEquals(1, s.listView.getAdapter().getCount());
		s.searchEdit.setText("Zhao");
		assertEquals(0, s.listView.getAdapter().getCount());
	}
}
