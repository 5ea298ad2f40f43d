package com.ralvodor.teacher.newteacher.selectgroupmember;

import static com.ralvodor.teacher.TestServer.settle;
import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.util.ActivityRouter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The web page's chooseUsers: the picker opens on its action, browses a kindergarten's staff and classes and hands back the checked members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectGroupMemberTeacherActivityTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000171", "Ms Han", "secret71");

	private String kid;

	@Before
	public void setUp() throws Exception {
		kid = me.call("teacher/kindergarten/create", "name", "Sunny", "province", "p", "city", "c", "address", "a").get("kindergartenid").getAsString();
	}

	/** What the picker's rows show, in order. */
	private static List<String> labels(SelectGroupMemberTeacherActivity picker) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < picker.rows.size(); i++) {
			labels.add(((TextView) picker.listView.getAdapter().getView(i, null, picker.listView)).getText().toString());
		}
		return labels;
	}

	/** Taps the row that shows this text, once it shows. */
	private static void tap(SelectGroupMemberTeacherActivity picker, String label) throws Exception {
		waitFor(() -> labels(picker).contains(label));
		picker.listView.performItemClick(null, labels(picker).indexOf(label), 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void picksAStaffMemberForTheWebPage() throws Exception {
		Activity web = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle extras = new Bundle();
		extras.putString("WEB_CALLBACK", "receiveNotifyMembers");
		extras.putString("INTENT_SELECTED_MEMBER_TITLE", "Pick");
		ActivityRouter.open(web, "com.ralvodor.app.contact.selectgroupmember", extras, 7);
		Intent intent = shadowOf(web).getNextStartedActivity();
		ResolveInfo screen = web.getPackageManager().resolveActivity(intent, 0);
		assertEquals(SelectGroupMemberTeacherActivity.class.getName(), screen.activityInfo.name);

		intent.setClass(web, SelectGroupMemberTeacherActivity.class);
		SelectGroupMemberTeacherActivity picker = Robolectric.buildActivity(SelectGroupMemberTeacherActivity.class, intent).setup().get();
		waitFor(() -> picker.rows.size() >= 1);
		picker.listView.performItemClick(null, 0, 0);
		waitFor(() -> picker.rows.size() >= 1);
		picker.listView.performItemClick(null, 0, 0);
		picker.okButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		List<SelectGroupMemberViewBean> members = (List<SelectGroupMemberViewBean>) result.getSerializableExtra("INTENT_SELECTED_MEMBER");
		assertEquals(1, members.size());
		assertEquals("Ms Han", members.get(0).nick);
		assertEquals("receiveNotifyMembers", result.getStringExtra("WEB_CALLBACK"));
	}

	/** The top lists the kindergarten and the teacher's chat friends by name, once; a class lists its parents, and a picked one carries her chat id. */
	@Test
	@SuppressWarnings("unchecked")
	public void listsTheFriendsOnceAndPicksAClassParent() throws Exception {
		ChatUser friend = new ChatUser();
		friend.setUserId(me.server.register("13800000172", "Mr Zhao", "secret72").get("memberid").getAsString());
		friend.setHuanxinId("t" + friend.getUserId());
		friend.setNick("Mr Zhao");
		friend.setIsConttacts(1);
		ChatUserStore.getStore(RuntimeEnvironment.getApplication()).save(friend);
		String classId = me.call("stub/class/create", "kindergartenid", kid, "name", "Sunflower Class").get("classid").getAsString();
		me.server.register("13800000173", "Lele's mum", "secret73");
		JsonObject mum = me.server.signIn("13800000173", "secret73");
		me.call("stub/class/addParent", "classid", classId, "mobile", "13800000173", "nick", "Lele's mum");

		SelectGroupMemberTeacherActivity picker = me.start(SelectGroupMemberTeacherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectGroupMemberTeacherActivity.class));
		waitFor(() -> picker.rows.size() >= 2);
		settle(300);
		assertEquals(Arrays.asList("Sunny", "Mr Zhao"), labels(picker));
		tap(picker, "Sunny");
		tap(picker, "Sunflower Class");
		tap(picker, "Lele's mum");
		picker.okButton.performClick();
		List<SelectGroupMemberViewBean> members = (List<SelectGroupMemberViewBean>) shadowOf(picker).getResultIntent().getSerializableExtra("INTENT_SELECTED_MEMBER");
		assertEquals(mum.get("imid").getAsString(), members.get(0).imid);
	}
}
