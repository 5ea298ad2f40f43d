package com.ralvodor.teacher.newteacher.usermoresetting;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** Started directly, nothing in the app opens it: a contact's remark and blacklist from the "more" settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserMoreSettingActivityTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000087", "Ms Lin", "secret87");
	private String otherId;

	@Before
	public void setUp() throws Exception {
		otherId = me.server.register("13800000088", "Mr Qian", "secret88").get("memberid").getAsString();
	}

	private UserMoreSettingActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMoreSettingActivity.class)
				.putExtra("userId", Long.parseLong(otherId)).putExtra("name", "Mr Qian");
		return Robolectric.buildActivity(UserMoreSettingActivity.class, intent).setup().get();
	}

	private JsonObject info() throws Exception {
		return me.call("bm/contact/teacher/contacts/info", "targetid", otherId).getAsJsonObject("data");
	}

	@Test
	public void remarkIsSavedOnTheServerAndNamesTheChatContact() throws Exception {
		UserMoreSettingActivity activity = open();
		activity.noteEdit.setText("Lele's dad");
		activity.noteButton.performClick();
		final ChatUserStore store = ChatUserStore.getStore(activity);
		waitFor(() -> store.getUser(otherId) != null);
		assertEquals("Lele's dad", info().get("note").getAsString());
		assertEquals("Lele's dad", store.getUser(otherId).getNick());
	}

	@Test
	public void remarkRefusedByTheServerIsNotKept() throws Exception {
		SharedPrefs.putString(HttpManager.ACCESS_TOKEN_KEY, "stale");
		UserMoreSettingActivity activity = open();
		activity.noteEdit.setText("Lele's dad");
		activity.noteButton.performClick();
		TestServer.settle(2000);
		ChatUser user = ChatUserStore.getStore(activity).getUser(otherId);
		assertNull(user);
	}

	@Test
	public void unblockTakesTheContactOffTheBlacklist() throws Exception {
		me.call("bm/api/contacts/friendship/update", "friendId", otherId, "isBlock", "1");
		assertEquals(2, info().get("relation").getAsInt());
		UserMoreSettingActivity activity = open();
		activity.unblockButton.performClick();
		waitFor(() -> info().get("relation").getAsInt() != 2);
		assertEquals(0, info().get("relation").getAsInt());
	}
}
