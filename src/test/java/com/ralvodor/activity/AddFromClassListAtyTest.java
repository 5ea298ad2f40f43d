package com.ralvodor.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.ListDialog;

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

import app.data.prefs.SharedPrefs;

/** A class's members, and a teacher removing one of its parents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddFromClassListAtyTest {

	@Rule
	public final MembersFixture fixture = new MembersFixture();
	private CheckinClassBean classInfo;

	@Before
	public void setUp() throws Exception {
		JsonObject added = fixture.server.call("stub/class/add", "kindergartenid", fixture.kindergartenId, "name",
				"Class A", "mobile", "13800000031", "is_manager", "1");
		classInfo = new CheckinClassBean();
		classInfo.checkinid = added.get("checkinid").getAsString();
		classInfo.classid = added.get("classid").getAsString();
		classInfo.kindergartenid = fixture.kindergartenId;
		classInfo.classname = "Class A";
		SharedPrefs.putString("checkinid", classInfo.checkinid);
		fixture.server.call("stub/class/addParent", "classid", classInfo.classid, "mobile", "13900000041", "nick", "Mia's mother");
		fixture.server.call("stub/class/addParent", "classid", classInfo.classid, "mobile", "13900000042", "nick", "Leo's father");
	}

	/** The members list as the home screen's "class members" opens it. */
	private AddFromClassListAty openMembers() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFromClassListAty.class)
				.putExtra("classCheckin", classInfo).putExtra("checkinid", classInfo.checkinid);
		AddFromClassListAty aty = Robolectric.buildActivity(AddFromClassListAty.class, intent).setup().get();
		final ListView list = (ListView) aty.findViewById(R.id.list_class_contact);
		waitFor(() -> list.getAdapter() != null && rowCount(list) == 3);
		return aty;
	}

	private static int rowCount(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row as the list lays it out on the screen. */
	private static View row(ListView list, int index) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.text_name)).getText().toString();
	}

	/** Taps the row of the manage sheet that shows this text. */
	private static void pickFromSheet(String text) {
		assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
		MessagesFixture.tapInLatestDialog(text);
	}

	private JsonArray serverMembers() throws Exception {
		return fixture.call("teacher/checkin/class/parents", "checkinid", classInfo.checkinid).getAsJsonArray("parents");
	}

	@Test
	public void teacherRemovesAParentFromTheClass() throws Exception {
		AddFromClassListAty aty = openMembers();
		ListView list = (ListView) aty.findViewById(R.id.list_class_contact);
		assertEquals("Ms Wang", name(row(list, 0)));

		// Manage → delete parent: the parents' rows show their delete buttons, the teacher's does not.
		Finger.tap(aty.findViewById(R.id.btn_commit));
		pickFromSheet(aty.getString(R.string.delete_parent));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_del).getVisibility());
		View leoRow = null;
		for (int i = 1; i < 3; i++) {
			if ("Leo's father".equals(name(row(list, i)))) {
				leoRow = row(list, i);
			}
		}
		assertEquals(View.VISIBLE, leoRow.findViewById(R.id.btn_del).getVisibility());
		Finger.tap(leoRow.findViewById(R.id.btn_del));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		Finger.tap(aty.findViewById(R.id.right_btn));

		final String done = aty.getString(R.string.delete_success);
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		JsonArray members = serverMembers();
		assertEquals(2, members.size());
		assertEquals("Mia's mother", members.get(1).getAsJsonObject().get("nick").getAsString());
	}

	@Test
	public void finishingWithNothingPickedDeletesNobody() throws Exception {
		AddFromClassListAty aty = openMembers();
		aty.findViewById(R.id.btn_commit).performClick();
		pickFromSheet(aty.getString(R.string.delete_parent));
		aty.findViewById(R.id.right_btn).performClick();
		TestServer.settle(300);
		assertEquals(3, serverMembers().size());
		assertEquals(View.VISIBLE, aty.findViewById(R.id.btn_commit).getVisibility());
	}
}
