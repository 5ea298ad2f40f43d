package com.ralvodor.module.newfriend;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.friend.NewFriendListTeacherActivity;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.prefs.SharedPrefs;

/** Accepting a friend request on the teacher screen makes both friends and keeps the applicant as a chat contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewFriendListTeacherActivityTest {

	private TestServer server;
	private String applicantId;
	private String myId;
	private JsonObject applicant;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
		SharedPrefs.init(app);
		HttpManager.getInstance().init(app, false);
		myId = server.signedIn("13800000191", "Ms Sun", "secret91").get("memberid").getAsString();
		applicantId = server.register("13800000192", "Mr Qian", "secret92").get("memberid").getAsString();
		applicant = server.signIn("13800000192", "secret92");
		server.call("teacher/useradd", "accesstoken", applicant.get("accesstoken").getAsString(), "openid",
				applicant.get("openid").getAsString(), "targetid", myId, "type", "1");
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void acceptedApplicantBecomesAChatContact() throws Exception {
		final NewFriendListTeacherActivity screen = Robolectric.buildActivity(NewFriendListTeacherActivity.class).setup().get();
		waitFor(() -> screen.listView.getAdapter().getCount() == 1);
		ViewGroup row = (ViewGroup) screen.listView.getAdapter().getView(0, null, screen.listView);
		((Button) row.getChildAt(1)).performClick();
		waitFor(() -> screen.listView.getAdapter().getCount() == 0);
		ChatUser contact = ChatUserStore.getStore(screen).getUser(applicantId);
		assertEquals("Mr Qian", contact.getNick());
		assertEquals("Mr Qian", contact.getRemark());
		JsonObject friendship = server.call("bm/api/contacts/friendship/get", "accesstoken", applicant.get("accesstoken").getAsString(),
				"openid", applicant.get("openid").getAsString(), "friendId", myId).getAsJsonObject("data");
		assertEquals(1, friendship.get("isAFriendB").getAsInt());
		assertEquals(1, friendship.get("isBFriendA").getAsInt());
	}
}
