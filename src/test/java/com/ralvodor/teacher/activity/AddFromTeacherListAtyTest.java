package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.activity.AddTeacherActivity;
import com.ralvodor.activity.AddTeacherEditNickActivity;
import com.ralvodor.activity.AddTeacherEditRoleActivity;
import com.ralvodor.activity.InviteTeacherByPhoneActivity;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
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
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import easemob.ext.activity.ChattingActivity;
import easemob.ext.activity.ChattingActivityTest;

/** The manager's list of the kindergarten's teachers (and the invite by phone). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddFromTeacherListAtyTest {

	@Rule
	public final MembersFixture fixture = new MembersFixture();
	private String checkinId;

	@Before
	public void setUp() throws Exception {
		checkinId = fixture.kindergartenCheckinId();
	}

	/** The list as the home screen's "teachers" service opens it for the kindergarten's manager. */
	private AddFromTeacherListAty openTeachers(int expected) throws Exception {
		return openTeachers(expected, new Intent().putExtra("is_manager", "1").putExtra("classid", "")
				.putExtra("kindergartennametemp", "Sunny Kindergarten").putExtra(AppConstants.TYPE_INT_KEY, 0));
	}

	/** The fixture's kindergarten's list, opened with these extras (as the chat's kindergarten picker opens it). */
	private AddFromTeacherListAty openTeachers(int expected, Intent extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFromTeacherListAty.class)
				.putExtra("checkinid", checkinId).putExtra("kindergartenid", fixture.kindergartenId).putExtras(extras);
		AddFromTeacherListAty aty = Robolectric.buildActivity(AddFromTeacherListAty.class, intent).setup().get();
		waitFor(() -> names(aty).size() == expected);
		return aty;
	}

	private static ListView list(Activity aty) {
		ViewGroup content = (ViewGroup) aty.findViewById(android.R.id.content);
		return find(content, ListView.class);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static java.util.List<String> names(Activity aty) {
		java.util.List<String> names = new java.util.ArrayList<>();
		ListView list = list(aty);
		if (list.getAdapter() == null) {
			return names;
		}
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.text_name)).getText().toString());
		}
		return names;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private JsonArray serverTeachers() throws Exception {
		return fixture.call("teacher/addbook/list", "kindergartenid", fixture.kindergartenId, "group", "1")
				.getAsJsonArray("members");
	}

	@Test
	public void managerAddsATeacherByPhone() throws Exception {
		AddFromTeacherListAty aty = openTeachers(1);
		assertEquals("Ms Wang", names(aty).get(0));
		aty.findViewById(R.id.btn_commit).performClick();
		MessagesFixture.tapInLatestDialog(aty.getString(R.string.addteacher_menu_add));
		Intent addIntent = shadowOf(aty).getNextStartedActivity();
		AddTeacherActivity add = Robolectric.buildActivity(AddTeacherActivity.class, addIntent).setup().get();
		add.findViewById(R.id.add_contact_by_phone).performClick();
		Intent phoneIntent = shadowOf(add).getNextStartedActivity();
		final InviteTeacherByPhoneActivity byPhone = Robolectric.buildActivity(InviteTeacherByPhoneActivity.class,
				phoneIntent).setup().get();
		((EditText) byPhone.findViewById(R.id.edit_content)).setText("13900000051");

		// The nick from its own screen.
		byPhone.findViewById(R.id.edit_teacher_nick).performClick();
		Intent nickIntent = shadowOf(byPhone).getNextStartedActivity();
		AddTeacherEditNickActivity nick = Robolectric.buildActivity(AddTeacherEditNickActivity.class, nickIntent)
				.setup().get();
		((EditText) nick.findViewById(R.id.edit_content)).setText("Mr Zhao");
		nick.findViewById(R.id.right_btn).performClick();
		shadowOf(byPhone).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());

		// The role from its screen: the first box.
		byPhone.findViewById(R.id.edit_teacher_role).performClick();
		Intent roleIntent = shadowOf(byPhone).getNextStartedActivity();
		AddTeacherEditRoleActivity role = Robolectric.buildActivity(AddTeacherEditRoleActivity.class, roleIntent)
				.setup().get();
		((CheckBox) role.findViewById(R.id.check_box1)).setChecked(true);
		role.findViewById(R.id.right_btn).performClick();
		shadowOf(byPhone).receiveResult(roleIntent, shadowOf(role).getResultCode(), shadowOf(role).getResultIntent());

		byPhone.findViewById(R.id.right_btn).performClick();
		waitFor(byPhone::isFinishing);
		assertEquals(byPhone.getString(R.string.invitebyphone_addteacher), ShadowToast.getTextOfLatestToast());
		shadowOf(add).receiveResult(phoneIntent, shadowOf(byPhone).getResultCode(), null);
		assertTrue(add.isFinishing());
		shadowOf(aty).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		waitFor(() -> names(aty).size() == 2);
		assertEquals("Mr Zhao", names(aty).get(1));

		JsonObject invited = serverTeachers().get(1).getAsJsonObject();
		assertEquals("13900000051", invited.get("mobile").getAsString());
		assertFalse(invited.get("identity").getAsString().isEmpty());
	}

	/** A web page shared to a teacher picked from the list (the chat picker's mode 6) opens her chat, titled with her, and is sent. */
	@Test
	public void aTeacherPickedToChatGetsTheSharedPage() throws Exception {
		String zhaoImid = "t" + fixture.server.register("13900000051", "Mr Zhao", "secret51").get("memberid").getAsString();
		fixture.call("teacher/kindergarten/teachers/invite", "kid", fixture.kindergartenId, "data",
				"[{\"mobile\":\"13900000051\",\"name\":\"Mr Zhao\"}]");
		ChatManager.getInstance().init(RuntimeEnvironment.getApplication());
		String myImid = fixture.signin.get("imid").getAsString();
		EMChatManager.getInstance().login(myImid, "", null);
		HashMap<String, String> page = new HashMap<>();
		page.put("contentString", "Sports day http://h5.test/sports");
		AddFromTeacherListAty aty = openTeachers(2, new Intent().putExtra(AppConstants.TYPE_INT_KEY, 6)
				.putExtra(AppConstants.MAP_PARAMS_KEY, page).putExtra("H5_MANAGER_FORWARD_CONTENT", true));
		ListView list = list(aty);
		Finger.tap(list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.rel_list_item));
		ChattingActivity chat = fixture.start(ChattingActivity.class, shadowOf(aty).getNextStartedActivity());
		TextView title = chat.findViewById(R.id.title_bar_center_text);
		waitFor(() -> "Mr Zhao".equals(title.getText().toString()));
		waitFor(java.time.Duration.ofMillis(20), () -> MessagesFixture.findText(chat.getListView(), "me: Sports day http://h5.test/sports (sent)") != null);
		assertEquals(java.util.Collections.singletonList("Sports day http://h5.test/sports"),
				ChattingActivityTest.textsOf(zhaoImid, myImid));
	}

	@Test
	public void managerDeletesATeacher() throws Exception {
		fixture.call("teacher/kindergarten/teachers/invite", "kid", fixture.kindergartenId, "data",
				"[{\"mobile\":\"13900000051\",\"name\":\"Mr Zhao\"}]");
		AddFromTeacherListAty aty = openTeachers(2);
		aty.findViewById(R.id.btn_commit).performClick();
		MessagesFixture.tapInLatestDialog(aty.getString(R.string.addteacher_menu_delete));
		ListView list = list(aty);
		row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.text_delete).performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		final String deleted = aty.getString(R.string.addteacher_delete, "Mr Zhao");
		waitFor(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(java.util.Collections.singletonList("Ms Wang"), names(aty));
		assertEquals(1, serverTeachers().size());
	}

	@Test
	public void aPhoneWithoutANickIsNotInvited() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteTeacherByPhoneActivity.class)
				.putExtra("oper", 0).putExtra("checkinid", checkinId).putExtra("kindergartenid", fixture.kindergartenId)
				.putExtra("is_manager", "1");
		InviteTeacherByPhoneActivity byPhone = Robolectric.buildActivity(InviteTeacherByPhoneActivity.class, intent)
				.setup().get();
		((EditText) byPhone.findViewById(R.id.edit_content)).setText("13900000051");
		Finger.tap(byPhone.findViewById(R.id.right_btn));
		assertEquals(byPhone.getString(R.string.none_phone_nick), ShadowToast.getTextOfLatestToast());
		TestServer.settle(300);
		assertFalse(byPhone.isFinishing());
		assertEquals(1, serverTeachers().size());
		Finger.tap(byPhone.findViewById(R.id.navi_bar_leftbtn));
		assertTrue(byPhone.isFinishing());
	}

	@Test
	public void managerSetsATeachersIdentity() throws Exception {
		fixture.call("teacher/kindergarten/teachers/invite", "kid", fixture.kindergartenId, "data",
				"[{\"mobile\":\"13900000051\",\"name\":\"Mr Zhao\"}]");
		AddFromTeacherListAty aty = openTeachers(2);
		aty.findViewById(R.id.btn_commit).performClick();
		MessagesFixture.tapInLatestDialog(aty.getString(R.string.addteacher_menu_identify));
		ListView list = list(aty);
		row(list, list.getHeaderViewsCount() + 1).findViewById(R.id.rel_list_item).performClick();
		Intent roleIntent = shadowOf(aty).getNextStartedActivity();
		AddTeacherEditRoleActivity role = Robolectric.buildActivity(AddTeacherEditRoleActivity.class, roleIntent)
				.setup().get();
		// No identity ticked: the screen asks for one and stays.
		role.findViewById(R.id.right_btn).performClick();
		assertEquals(role.getString(R.string.lest_identity), ShadowToast.getTextOfLatestToast());
		assertFalse(role.isFinishing());
		CheckBox first = (CheckBox) role.findViewById(R.id.check_box1);
		first.setChecked(true);
		role.findViewById(R.id.right_btn).performClick();
		shadowOf(aty).receiveResult(roleIntent, shadowOf(role).getResultCode(), shadowOf(role).getResultIntent());
		final String identity = first.getText().toString();
		assertFalse(identity.isEmpty());
		waitFor(() -> identity.equals(serverTeachers().get(1).getAsJsonObject().get("identity").getAsString()));
	}

	@Test
	public void managerTakesOneClassFromATeacher() throws Exception {
		String[] classIds = new String[2];
		for (int i = 0; i < 2; i++) {
			classIds[i] = fixture.server.call("stub/class/add", "kindergartenid", fixture.kindergartenId, "name", "Class " + i,
					"mobile", "13800000031", "is_manager", "1").get("classid").getAsString();
		}
		fixture.call("teacher/kindergarten/teachers/invite", "kid", fixture.kindergartenId, "data",
				"[{\"mobile\":\"13900000051\",\"name\":\"Mr Zhao\",\"classid\":\"" + classIds[0] + "," + classIds[1] + "\"}]");
		// the classes as the home screen loads them
		KindergartenDataManager.getInstance().kindergartenClasses = null;
		KindergartenDataManager.getInstance().requestClassList(false, false);
		waitFor(() -> KindergartenDataManager.getInstance().kindergartenClasses != null);
		AddFromTeacherListAty aty = openTeachers(2);
		Finger.tap(aty.findViewById(R.id.btn_commit));
		Finger.tap(MessagesFixture.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				aty.getString(R.string.addteacher_setclass)));
		ListView list = list(aty);
		Finger.tap(list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.rel_list_item));
		Intent pick = shadowOf(aty).getNextStartedActivity();
		PublishMultiClassSelect picker = fixture.start(PublishMultiClassSelect.class, pick);
		ListView classes = picker.findViewById(R.id.lvListView);
		CheckedTextView first = (CheckedTextView) classes.getChildAt(0);
		assertTrue(first.isChecked() && ((CheckedTextView) classes.getChildAt(1)).isChecked());
		Finger.tap(first);
		assertFalse(first.isChecked());
		Finger.tap(((CusRelativeLayout) picker.findViewById(R.id.cus_layout)).rightButton);
		shadowOf(aty).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(() -> serverTeachers().get(1).getAsJsonObject().getAsJsonArray("classes").size() == 1);
		assertEquals(classIds[1], serverTeachers().get(1).getAsJsonObject().getAsJsonArray("classes").get(0).getAsString());
	}
}
