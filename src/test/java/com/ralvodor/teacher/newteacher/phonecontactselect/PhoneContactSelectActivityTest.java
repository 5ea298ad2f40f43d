package com.ralvodor.teacher.newteacher.phonecontactselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.module.freecall.activity.PhoneBookProvider;
import com.ralvodor.sharelibrary.bean.ContactSelectedBean;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** Picking one contact of the phone book (nothing starts the page): the picked name and number are returned. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneContactSelectActivityTest {

	@Before
	public void setUp() {
		SharedPrefs.init(RuntimeEnvironment.getApplication());
		Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
	}

	private static ActivityController<PhoneContactSelectActivity> open() {
		return Robolectric.buildActivity(PhoneContactSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhoneContactSelectActivity.class)).setup();
	}

	@Test
	public void thePickedContactIsReturned() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneBookProvider.add(RuntimeEnvironment.getApplication(), "Li Lei", "139-0000-0052");
		PhoneBookProvider.add(RuntimeEnvironment.getApplication(), "Wang Fang", "138 0000 0051");
		ActivityController<PhoneContactSelectActivity> controller = open();
		PhoneContactSelectActivity page = controller.get();
		ListView list = page.findViewById(R.id.list_parent_contact);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Nothing picked yet: OK asks for a pick.
		Finger.tap(page.findViewById(R.id.btn_commit));
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.text_parent_name)).getText().toString());
		row.findViewById(R.id.iv_select).performClick();
		Finger.tap(page.findViewById(R.id.btn_commit));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		ContactSelectedBean picked = (ContactSelectedBean) shadowOf(page).getResultIntent().getSerializableExtra("SELECTED_CONTACT");
		assertEquals("Wang Fang", picked.name);
		assertEquals("13800000051", picked.mobileNumber);
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void withoutAccessOrContactsItSaysWhy() throws Exception {
		ActivityController<PhoneContactSelectActivity> controller = open();
		PhoneContactSelectActivity page = controller.get();
		TextView error = page.findViewById(R.id.text_err);
		TestServer.waitFor(() -> page.findViewById(R.id.rel_error).getVisibility() == View.VISIBLE);
		assertEquals(page.getString(R.string.err_contact_limit), error.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.btn_commit).getVisibility());
		assertEquals("", ((TextView) page.findViewById(R.id.text_back)).getText().toString());
		Finger.tap(page.findViewById(R.id.navi_bar_leftbtn));
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		controller = open();
		PhoneContactSelectActivity empty = controller.get();
		TestServer.waitFor(() -> empty.findViewById(R.id.rel_error).getVisibility() == View.VISIBLE);
		assertEquals(empty.getString(R.string.err_contact_empty), ((TextView) empty.findViewById(R.id.text_err)).getText().toString());
		controller.pause().stop().destroy();
	}
}
