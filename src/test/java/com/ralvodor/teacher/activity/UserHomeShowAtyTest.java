package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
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

import app.data.prefs.SharedPrefs;

/** A member's profile from the server; "add" asks them to be friends; to a friend, "send message" opens the chat with them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserHomeShowAtyTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000111", "Ms Sun", "secret11");
	private String otherId;

	@Before
	public void setUp() throws Exception {
		otherId = me.server.register("13800000112", "Mr Zhao", "secret12").get("memberid").getAsString();
		// signed in as the app's sign-in leaves it (LoginPresenter.saveLoginInfo); signed out, the friend bar and "more" hide
		com.ralvodor.helper.LoginHelper.update(RuntimeEnvironment.getApplication(), false);
	}

	private JsonObject friendship() throws Exception {
		return me.call("bm/api/contacts/friendship/get", "friendId", otherId).getAsJsonObject("data");
	}

	@Test
	public void showsTheMemberAndAsksToBeFriends() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeShowAty.class).putExtra("targetid", otherId);
		final UserHomeShowAty activity = Robolectric.buildActivity(UserHomeShowAty.class, intent).setup().get();
		final TextView name = activity.findViewById(R.id.text_userhome_name);
		waitFor(() -> "Mr Zhao".equals(name.getText().toString()));
		assertEquals("Mr Zhao", name.getText().toString());
		Finger.tap(activity.findViewById(R.id.lin_add_or_send));
		waitFor(() -> friendship().get("isAFriendB").getAsInt() == 1);
		assertEquals(1, friendship().get("isAFriendB").getAsInt());
	}

	@Test
	public void sendMessageOpensTheChatWithTheMember() throws Exception {
		JsonObject other = me.server.signIn("13800000112", "secret12");
		me.server.callAs(other, "bm/api/contacts/friendship/update", "friendId", me.openid, "isFriend", "1");
		me.call("bm/api/contacts/friendship/update", "friendId", otherId, "isFriend", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeShowAty.class).putExtra("targetid", otherId);
		final UserHomeShowAty activity = Robolectric.buildActivity(UserHomeShowAty.class, intent).setup().get();
		final TextView name = activity.findViewById(R.id.text_userhome_name);
		waitFor(() -> "Mr Zhao".equals(name.getText().toString()));
		Finger.tap(activity.findViewById(R.id.lin_add_or_send));
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals("easemob.ext.activity.ChattingActivity", chat.getComponent().getClassName());
		assertEquals("t" + otherId, chat.getStringExtra("userId"));
		assertEquals("Mr Zhao", chat.getStringExtra("showName"));
	}

	/** The profile's "more" screen blocks the member once confirmed; the settings' blacklist then lists them. */
	@Test
	public void moreScreenBlocksTheMemberWhoThenStandsOnTheBlacklist() throws Exception {
		// The member teaches four classes: their rows fill the page under the title.
		String kid = me.createKindergarten("Sunny Kindergarten");
		for (int i = 0; i < 4; i++) {
			me.server.call("stub/class/add", "kindergartenid", kid, "mobile", "13800000112", "name", "Class " + i, "roleid", "3");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeShowAty.class).putExtra("targetid", otherId);
		org.robolectric.android.controller.ActivityController<UserHomeShowAty> profile = Robolectric.buildActivity(UserHomeShowAty.class, intent).setup();
		final TextView name = profile.get().findViewById(R.id.text_userhome_name);
		waitFor(() -> "Mr Zhao".equals(name.getText().toString()));
		Finger.tap(profile.get().findViewById(R.id.right_btn));
		Intent more = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
		org.robolectric.android.controller.ActivityController<com.ralvodor.teacher.activity.UserShowMoreActivity> moreScreen =
				Robolectric.buildActivity(com.ralvodor.teacher.activity.UserShowMoreActivity.class, more).setup();
		moreScreen.get().findViewById(R.id.usershow_more_black).performClick();
		((com.ralvodor.view.dialog.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(() -> moreScreen.get().isFinishing());
		assertEquals(1, friendship().get("isABlockB").getAsInt());
		assertEquals(1002, shadowOf(moreScreen.get()).getResultCode());

		org.robolectric.android.controller.ActivityController<com.ralvodor.module.setting.view.ChatBlackListAty> blacklist =
				Robolectric.buildActivity(com.ralvodor.module.setting.view.ChatBlackListAty.class).setup();
		waitFor(() -> com.ralvodor.module.home.HomeFixture.shows(blacklist.get(), "Mr Zhao"));
		blacklist.pause().stop().destroy();
		moreScreen.pause().stop().destroy();
		profile.pause().stop().destroy();
	}
}
