package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recommended contacts (started directly; nothing starts it) list a parent of the teacher's class; "add" makes them a contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatHomeRecommendActivityTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Before
	public void setUp() throws Exception {
		// the teacher is signed in to chat, as after the app's sign-in
		com.ralvodor.chat.ChatManager.getInstance().init(RuntimeEnvironment.getApplication());
		com.easemob.chat.EMChatManager.getInstance().login("me71", "secret71", null);
	}

	@Test
	public void recommendedParentIsAddedAsAContact() throws Exception {
		home.parent("13800000074", "Mrs Wu");
		ChatHomeRecommendActivity activity = home.start(ChatHomeRecommendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatHomeRecommendActivity.class));
		ListView list = activity.findViewById(R.id.list_recommend);
		View[] row = new View[1];
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> (row[0] = row(list, "Mrs Wu")) != null);
		row[0].findViewById(R.id.oper_add).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> home.server.call("teacher/userlist", "accesstoken", home.accesstoken,
				"openid", home.openid).getAsJsonObject("list").getAsJsonArray("white").size() == 1);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> row(list, "Mrs Wu").findViewById(R.id.oper_has_added).getVisibility() == View.VISIBLE);
	}

	/** The row of the list that names this member, or null. */
	private static View row(ListView list, String name) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			TextView text = view == null ? null : view.findViewById(R.id.textName);
			if (text != null && name.contentEquals(text.getText())) {
				return view;
			}
		}
		return null;
	}
}
