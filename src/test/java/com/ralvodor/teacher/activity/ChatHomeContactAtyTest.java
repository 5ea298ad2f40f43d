package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvodor.bean.ChatUser;
import com.google.gson.JsonObject;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.R;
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

/** C4: the contact list shows the members the server lists as the user's friends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatHomeContactAtyTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
		SharedPrefs.init(app);
		HttpManager.getInstance().init(app, false);
		String otherId = server.register("13800000142", "Mr Zhao", "secret42").get("memberid").getAsString();
		JsonObject me = server.signedIn("13800000141", "Ms Sun", "secret41");
		SharedPrefs.putBoolean("hasLogin", true);
		server.call("teacher/useradd", "accesstoken", me.get("accesstoken").getAsString(), "openid",
				me.get("openid").getAsString(), "targetid", otherId, "type", "1");
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static boolean lists(ListAdapter adapter, String nick) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ChatUser && nick.equals(((ChatUser) adapter.getItem(i)).getNick())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsTheServersFriends() throws Exception {
		ChatHomeContactAty activity = Robolectric.buildActivity(ChatHomeContactAty.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatHomeContactAty.class)).setup().get();
		ListView list = activity.findViewById(R.id.listChatHomeContact);
		waitFor(() -> lists(list.getAdapter(), "Mr Zhao"));
		assertTrue(lists(list.getAdapter(), "Mr Zhao"));
	}
}
