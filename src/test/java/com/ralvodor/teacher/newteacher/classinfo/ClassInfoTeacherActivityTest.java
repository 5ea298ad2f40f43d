package com.ralvodor.teacher.newteacher.classinfo;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.activity.MoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Started directly, nothing in the app opens it: a class's name, its members and the way to its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassInfoTeacherActivityTest {

	@Rule
	public final MembersFixture fixture = new MembersFixture();

	private ClassInfoTeacherActivity open(String checkinid) {
		CheckinClassBean classInfo = new CheckinClassBean();
		classInfo.checkinid = checkinid;
		classInfo.classname = "Class A";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassInfoTeacherActivity.class)
				.putExtra("classInfo", classInfo);
		return fixture.start(ClassInfoTeacherActivity.class, intent);
	}

	@Test
	public void showsTheClassAndItsMembersAndOpensItsSettings() throws Exception {
		JsonObject added = fixture.server.call("stub/class/add", "kindergartenid", fixture.kindergartenId, "name",
				"Class A", "mobile", "13800000031", "is_manager", "1");
		fixture.server.call("stub/class/addParent", "classid", added.get("classid").getAsString(), "mobile",
				"13900000001", "nick", "Lele's mum");
		final ClassInfoTeacherActivity activity = open(added.get("checkinid").getAsString());
		assertEquals("Class A", activity.nameText.getText().toString());
		waitFor(() -> activity.memberLayout.getChildCount() == 2);
		assertEquals("Ms Wang", ((TextView) activity.memberLayout.getChildAt(0)).getText().toString());
		assertEquals("Lele's mum", ((TextView) activity.memberLayout.getChildAt(1)).getText().toString());

		activity.settingButton.performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("Class A", ((CheckinClassBean) settings.getParcelableExtra("classInfo")).classname);
	}

	@Test
	public void aClassTheTeacherIsNotInShowsTheServersMessageAndNoMembers() throws Exception {
		final ClassInfoTeacherActivity activity = open("999999");
		waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, activity.memberLayout.getChildCount());
	}
}
