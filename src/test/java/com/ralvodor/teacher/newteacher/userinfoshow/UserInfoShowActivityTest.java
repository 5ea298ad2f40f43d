package com.ralvodor.teacher.newteacher.userinfoshow;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Started directly, nothing in the app opens it: a contact's info from the server, kept as a chat contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoShowActivityTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000085", "Ms Zhou", "secret85");
	private String otherId;

	@Before
	public void setUp() throws Exception {
		otherId = teacher.server.register("13800000086", "Mr Wu", "secret86").get("memberid").getAsString();
	}

	@Test
	public void showsTheContactAndKeepsIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoShowActivity.class)
				.putExtra("userId", Long.parseLong(otherId));
		UserInfoShowActivity activity = Robolectric.buildActivity(UserInfoShowActivity.class, intent).setup().get();
		waitFor(() -> activity.nameText.getText().length() > 0);
		assertEquals("Mr Wu", activity.nameText.getText().toString());
		assertEquals("13800000086", activity.mobileText.getText().toString());
		assertTrue(ChatUserStore.getStore(activity).getUser(otherId) != null);
	}
}
