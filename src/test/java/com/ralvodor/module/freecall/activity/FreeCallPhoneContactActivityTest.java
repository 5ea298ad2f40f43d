package com.ralvodor.module.freecall.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The phone book of the device, searched by name, and a number picked from it to call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCallPhoneContactActivityTest {

	@Rule
	public final FreeCallFixture fixture = new FreeCallFixture();

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
	}

	/** The phone book screen, opened from the free-call centre's phone-book entry. */
	private FreeCallPhoneContactActivity openFromCentre() throws Exception {
		fixture.server.call("stub/freecall/grant", "mobile", FreeCallFixture.CALLER, "minutes", "30");
		FreeCallCenterActivity centre = Robolectric.buildActivity(FreeCallCenterActivity.class).setup().get();
		final ListView friends = centre.findViewById(R.id.lv_friend);
		TestServer.waitFor(() -> friends.getAdapter() != null);
		Finger.tap(centre.findViewById(R.id.rel_free_call_contact));
		Intent next = Shadows.shadowOf(centre).getNextStartedActivity();
		FreeCallPhoneContactActivity activity = Robolectric.buildActivity(FreeCallPhoneContactActivity.class, next).setup().get();
		TestServer.waitFor(() -> !activity.findViewById(R.id.rel_contact_list).isShown()
				|| ((ListView) activity.findViewById(R.id.lv_freecall_phone_contact)).getAdapter().getCount() > 1);
		return activity;
	}

	/** Taps the list row at this position (the search box is row 0). */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void aContactFoundByNameIsCalled() throws Exception {
		PhoneBookProvider.add(RuntimeEnvironment.getApplication(), "Li Lei", "139-0000-0052");
		PhoneBookProvider.add(RuntimeEnvironment.getApplication(), "Wang Fang", "138 0000 0051");
		FreeCallPhoneContactActivity activity = openFromCentre();
		ListView list = activity.findViewById(R.id.lv_freecall_phone_contact);
		assertEquals(3, list.getAdapter().getCount());

		((EditText) activity.findViewById(R.id.input_text)).setText("wang");
		TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
		tapRow(list, 1);
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(FreeCallActivity.class.getName(), call.getComponent().getClassName());
		PhoneContactBean callee = (PhoneContactBean) call.getSerializableExtra("FREE_CALL_ACTION");
		assertEquals("Wang Fang", callee.displayName);
		assertEquals("13800000051", callee.phoneNum);
	}

	@Test
	public void aLandlineCannotBeCalled() throws Exception {
		PhoneBookProvider.add(RuntimeEnvironment.getApplication(), "Post office", "0755-1234567");
		FreeCallPhoneContactActivity activity = openFromCentre();
		tapRow(activity.findViewById(R.id.lv_freecall_phone_contact), 1);
		assertEquals(activity.getString(R.string.freecall_illegal_mobile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyPhoneBookSaysSo() throws Exception {
		FreeCallPhoneContactActivity activity = openFromCentre();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_error).getVisibility());
		assertEquals(activity.getString(R.string.err_contact_limit), ((TextView) activity.findViewById(R.id.text_err)).getText().toString());
	}
}
