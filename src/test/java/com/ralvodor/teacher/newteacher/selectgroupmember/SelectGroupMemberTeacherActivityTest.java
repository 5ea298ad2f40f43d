package com.ralvodor.teacher.newteacher.selectgroupmember;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.util.ActivityRouter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** C8 / the web page's chooseUsers: the picker opens on its action, browses a kindergarten's staff and hands back the checked members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectGroupMemberTeacherActivityTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000171", "Ms Han", "secret71");

	@Before
	public void setUp() throws Exception {
		me.call("teacher/kindergarten/create", "name", "Sunny", "province", "p", "city", "c", "address", "a");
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
}
