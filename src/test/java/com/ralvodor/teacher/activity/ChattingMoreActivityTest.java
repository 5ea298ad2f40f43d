package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.data.prefs.SharedPrefs;

/** Blocking from the chat's "more" screen, after the confirmation, blocks the member on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChattingMoreActivityTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000151", "Ms Sun", "secret51");
	private String otherId;
	private String otherImid;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ChatManager.getInstance().init(app);
		otherId = me.server.register("13800000152", "Mr Zhao", "secret52").get("memberid").getAsString();
		SharedPrefs.putBoolean("hasLogin", true);
		otherImid = info().get("imid").getAsString();
		EMChatManager.getInstance().login("me51", "secret51", null);
	}

	private JsonObject info() throws Exception {
		return me.call("teacher/userinfo", "targetid", otherId).getAsJsonObject("data");
	}

	@Test
	public void blockAfterConfirming() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingMoreActivity.class)
				.putExtra("targetid", otherId).putExtra("hxUsername", otherImid);
		ChattingMoreActivity activity = Robolectric.buildActivity(ChattingMoreActivity.class, intent).setup().get();
		activity.findViewById(R.id.text_black).performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(1, info().getAsJsonObject("friendship").get("isABlockB").getAsInt());
	}
}
