package com.ralvodor.module.newfriend;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.bean.NewFriendListBean;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.data.prefs.SharedPrefs;

/** C7: a friend request sent to the signed-in teacher is listed; accepting it makes both friends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewFriendListTest {

	/** The request screen as the teacher app has it, remembering whom it kept as contacts. */
	public static class Screen extends NewFriendListBaseActivity {
		final List<String> saved = new ArrayList<>();

		@Override
		public void saveUserLocal(NewFriendListBean.NewFriendBean bean) {
			saved.add(bean.applicantNick);
		}
	}

	private TestServer server;
	private String myId;
	private String applicantToken;
	private String applicantOpenid;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
		myId = server.register("13800000083", "Ms Sun", "secret83").get("memberid").getAsString();
		server.register("13800000084", "Mr Qian", "secret84");
		JsonObject applicant = server.signIn("13800000084", "secret84");
		applicantToken = applicant.get("accesstoken").getAsString();
		applicantOpenid = applicant.get("openid").getAsString();
		server.call("teacher/useradd", "accesstoken", applicantToken, "openid", applicantOpenid, "targetid", myId, "type", "1");
		JsonObject me = server.signIn("13800000083", "secret83");
		SharedPrefs.putString(HttpManager.ACCESS_TOKEN_KEY, me.get("accesstoken").getAsString());
		SharedPrefs.putString(HttpManager.OPENID_KEY, me.get("openid").getAsString());
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void acceptingARequestMakesBothFriends() throws Exception {
		final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		waitFor(() -> screen.listView.getAdapter().getCount() == 1);
		ViewGroup row = (ViewGroup) screen.listView.getAdapter().getView(0, null, screen.listView);
		assertEquals("Mr Qian", ((TextView) row.getChildAt(0)).getText().toString());

		((Button) row.getChildAt(1)).performClick();
		waitFor(() -> screen.listView.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
		assertEquals("[Mr Qian]", screen.saved.toString());
		JsonObject friendship = server.call("bm/api/contacts/friendship/get", "accesstoken", applicantToken,
				"openid", applicantOpenid, "friendId", myId).getAsJsonObject("data");
		assertEquals(1, friendship.get("isAFriendB").getAsInt());
		assertEquals(1, friendship.get("isBFriendA").getAsInt());
	}

}
