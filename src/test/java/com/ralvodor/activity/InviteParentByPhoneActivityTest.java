package com.ralvodor.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A class's teacher invites a parent by typing the number and name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteParentByPhoneActivityTest {

	@Rule
	public final MembersFixture fixture = new MembersFixture();
	private String checkinId;

	@Before
	public void setUp() throws Exception {
		JsonObject added = fixture.server.call("stub/class/add", "kindergartenid", fixture.kindergartenId, "name",
				"Class A", "mobile", "13800000031", "is_manager", "0");
		checkinId = added.get("checkinid").getAsString();
	}

	/** The invite form as the add-member screen opens it for parents (oper 1). */
	private Intent openForm(AddTeacherActivity add) {
		add.findViewById(R.id.add_contact_by_phone).performClick();
		Intent intent = shadowOf(add).getNextStartedActivity();
		assertEquals(InviteParentByPhoneActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private AddTeacherActivity addScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTeacherActivity.class)
				.putExtra("checkinid", checkinId).putExtra("kindergartenid", fixture.kindergartenId).putExtra("oper", 1);
		return Robolectric.buildActivity(AddTeacherActivity.class, intent).setup().get();
	}

	private static void fill(InviteParentByPhoneActivity form, String mobile, String name) {
		type(form.findViewById(R.id.rel_mobile), mobile);
		type(form.findViewById(R.id.rel_name), name);
	}

	/** Taps a row's field, empties it with the row's clear button and types the text. */
	private static void type(View row, String text) {
		EditText field = row.findViewById(R.id.edit_content);
		Finger.tap(field);
		if (field.length() > 0) {
			Finger.tap(row.findViewById(R.id.btn_cancel));
		}
		field.append(text);
	}

	private JsonArray classMembers() throws Exception {
		return fixture.call("teacher/checkin/class/parents", "checkinid", checkinId).getAsJsonArray("parents");
	}

	@Test
	public void teacherInvitesAParentIntoTheClass() throws Exception {
		AddTeacherActivity add = addScreen();
		Intent formIntent = openForm(add);
		final InviteParentByPhoneActivity form = Robolectric.buildActivity(InviteParentByPhoneActivity.class, formIntent)
				.setup().get();
		fill(form, "13900000071", "Mia Mom");
		Finger.tap(form.findViewById(R.id.right_btn));
		waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.invitebyphone_addparent), ShadowToast.getTextOfLatestToast());
		shadowOf(add).receiveResult(formIntent, shadowOf(form).getResultCode(), null);
		assertTrue(add.isFinishing());

		JsonArray members = classMembers();
		assertEquals(2, members.size());
		assertEquals("Mia Mom", members.get(1).getAsJsonObject().get("nick").getAsString());
		assertEquals("2", members.get(1).getAsJsonObject().get("groupid").getAsString());
	}

	@Test
	public void aBadNumberOrAShortNameIsNotSent() throws Exception {
		InviteParentByPhoneActivity form = Robolectric.buildActivity(InviteParentByPhoneActivity.class,
				openForm(addScreen())).setup().get();
		fill(form, "12345", "Mia Mom");
		Finger.tap(form.findViewById(R.id.right_btn));
		assertEquals(form.getString(R.string.illegal_phone_number), ShadowToast.getTextOfLatestToast());
		fill(form, "13900000071", "M");
		Finger.tap(form.findViewById(R.id.right_btn));
		assertEquals(form.getString(R.string.clscontact_error), ShadowToast.getTextOfLatestToast());
		TestServer.settle(300);
		assertFalse(form.isFinishing());
		assertEquals(1, classMembers().size());
		Finger.tap(form.findViewById(R.id.navi_bar_leftbtn));
		assertTrue(form.isFinishing());
	}
}
