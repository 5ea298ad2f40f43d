package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralvodor.activity.AddTeacherActivity;
import com.ralvodor.module.babymgmt.activity.AddBabyActivity;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** Inviting from the phone's contacts, and picking one contact's number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteSelectAtyTest {

	/** The phone's address book: name, number, sort key. */
	public static class Contacts extends TestProvider {
		static final List<String[]> ROWS = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	@Rule
	public final MembersFixture fixture = new MembersFixture();

	@Before
	public void setUp() throws Exception {
		Contacts.ROWS.clear();
		Contacts.ROWS.add(new String[] {"Anna Li", "139 0000 0061", "A"});
		Contacts.ROWS.add(new String[] {"Ben Wu", "139-0000-0062", "B"});
		Contacts.ROWS.add(new String[] {"Cai Xu", "13900000063", "C"});
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
				Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	private static void tick(InviteSelectAty select, String name) {
		ListView list = (ListView) select.findViewById(R.id.list_parent_contact);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.text_parent_name)).getText().toString())) {
				row.findViewById(R.id.iv_select).performClick();
			}
		}
	}

	private static void waitForContacts(InviteSelectAty select) throws Exception {
		final ListView list = (ListView) select.findViewById(R.id.list_parent_contact);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	@Test
	public void managerInvitesTeachersFromContacts() throws Exception {
		String checkinId = fixture.call("teacher/checkin/v2/list").getAsJsonArray("kindergartens").get(0)
				.getAsJsonObject().get("checkinid").getAsString();
		Intent addIntent = new Intent(RuntimeEnvironment.getApplication(), AddTeacherActivity.class)
				.putExtra("checkinid", checkinId).putExtra("kindergartenid", fixture.kindergartenId).putExtra("oper", 0)
				.putExtra("is_manager", "1");
		AddTeacherActivity add = Robolectric.buildActivity(AddTeacherActivity.class, addIntent).setup().get();
		add.findViewById(R.id.add_contact_by_contact).performClick();
		InviteSelectAty select = Robolectric.buildActivity(InviteSelectAty.class, shadowOf(add).getNextStartedActivity())
				.setup().get();
		waitForContacts(select);
		tick(select, "Anna Li");
		tick(select, "Cai Xu");
		Finger.tap(select.findViewById(R.id.right_btn));

		Intent detailIntent = shadowOf(select).getNextStartedActivity();
		assertEquals(InviteByContactAty.class.getName(), detailIntent.getComponent().getClassName());
		InviteByContactAty detail = Robolectric.buildActivity(InviteByContactAty.class, detailIntent).setup().get();
		// Back from the detail, then on again.
		Finger.tap(detail.findViewById(R.id.navi_bar_leftbtn));
		assertTrue(detail.isFinishing());
		Finger.tap(select.findViewById(R.id.right_btn));
		detail = Robolectric.buildActivity(InviteByContactAty.class, shadowOf(select).getNextStartedActivity()).setup().get();
		Finger.tap(detail.findViewById(R.id.right_btn));
		waitFor(detail::isFinishing);
		// The list's back stands beside its Next (the sent invitation has closed the list already).
		Finger.tap(select.findViewById(R.id.navi_bar_leftbtn));
		waitFor(() -> fixture.call("teacher/addbook/list", "kindergartenid", fixture.kindergartenId)
				.getAsJsonArray("members").size() == 3);
		JsonArray teachers = fixture.call("teacher/addbook/list", "kindergartenid", fixture.kindergartenId)
				.getAsJsonArray("members");
		assertEquals("Anna Li", teachers.get(1).getAsJsonObject().get("nick").getAsString());
		assertEquals("13900000061", teachers.get(1).getAsJsonObject().get("mobile").getAsString());
		assertEquals("Cai Xu", teachers.get(2).getAsJsonObject().get("nick").getAsString());
	}

	@Test
	public void addBabyPicksTheParentsNumberFromContacts() throws Exception {
		Intent intent = new Intent().putExtra("classid", "31").putExtra("kindergartenid", fixture.kindergartenId);
		AddBabyActivity add = Robolectric.buildActivity(AddBabyActivity.class, intent).setup().get();
		add.findViewById(R.id.iv_phone).performClick();
		Intent pickIntent = shadowOf(add).getNextStartedActivity();
		InviteSelectAty select = Robolectric.buildActivity(InviteSelectAty.class, pickIntent).setup().get();
		waitForContacts(select);
		tick(select, "Ben Wu");
		assertTrue(select.isFinishing());
		shadowOf(add).receiveResult(pickIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("13900000062", ((EditText) add.findViewById(R.id.tv_phone)).getText().toString());
	}

	@Test
	public void withoutContactsPermissionTheScreenSaysSo() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
		Intent intent = new Intent().putExtra("oper", 0).putExtra("kindergartenid", fixture.kindergartenId);
		final InviteSelectAty select = Robolectric.buildActivity(InviteSelectAty.class, intent).setup().get();
		final TextView error = (TextView) select.findViewById(R.id.text_err);
		waitFor(() -> select.getString(R.string.err_contact_limit).equals(error.getText().toString()));
		assertEquals(View.VISIBLE, select.findViewById(R.id.rel_error).getVisibility());
	}
}
