package com.ralvodor.module.share.contacts;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.module.chatting.liaoliao.view.ChattingInputView;
import com.ralvodor.module.share.contacts.fragments.BaseContactsFragment;
import com.ralvodor.module.share.contacts.fragments.ParentContactsFragment;
import com.ralvodor.module.share.contacts.search.ContactSearchActivity;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import easemob.ext.activity.ChattingActivity;
import easemob.ext.activity.ChattingActivityTest;

/** The contacts screen: the teachers tab lists the kindergarten's staff, the parents tab a class's parents; search finds contacts by name. */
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
		return tab(activity, com.ralvodor.module.share.contacts.fragments.TeacherContactsFragment.class);
	}

	private static com.ralvodor.module.share.contacts.fragments.BaseContactsFragment tab(ContactsActivity activity, Class<?> type) {
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (com.ralvodor.module.share.contacts.fragments.BaseContactsFragment) f;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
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

	/** The parents tab lists the class's parents by name; a tapped parent's chat reaches her. */
	@Test
	public void parentsTabOpensAChatThatReachesTheParent() throws Exception {
		String classId = me.call("stub/class/create", "kindergartenid", kid, "name", "Sunflower Class").get("classid").getAsString();
		me.server.register("13800000182", "Lele's mum", "secret82");
		JsonObject mum = me.server.signIn("13800000182", "secret82");
		me.call("stub/class/addParent", "classid", classId, "mobile", "13800000182", "nick", "Lele's mum");
		ChatManager.getInstance().init(RuntimeEnvironment.getApplication());
		String myImid = me.signin.get("imid").getAsString();
		EMChatManager.getInstance().login(myImid, "", null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class)
				.putExtra("kindergartenid", kid).putExtra("classid", classId).putExtra("checkinid", "0");
		ContactsActivity activity = me.start(ContactsActivity.class, intent);
		BaseContactsFragment parents = tab(activity, ParentContactsFragment.class);
		waitFor(() -> parents.getContacts().stream().anyMatch(c -> "Lele's mum".equals(c.getNick())));
		ListView list = (ListView) parents.getView();
		for (int i = 0; i < list.getCount(); i++) {
			if ("Lele's mum".equals(parents.getContacts().get(i).getNick())) {
				list.performItemClick(null, i, 0);
			}
		}
		ChattingActivity chat = me.start(ChattingActivity.class, shadowOf(activity).getNextStartedActivity());
		ChattingInputView input = chat.findViewById(R.id.rel_bottom);
		input.inputEdit.setText("明天春游");
		input.sendButton.performClick();
		waitFor(Duration.ofMillis(20), () -> MessagesFixture.findText(chat.getListView(), "me: 明天春游 (sent)") != null);
		assertEquals(Arrays.asList("明天春游"), ChattingActivityTest.textsOf(mum.get("imid").getAsString(), myImid));
	}
}
