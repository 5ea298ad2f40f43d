package com.ralvodor.module.babymgmt.activity;

import static com.ralvodor.stubserver.MessagesFixture.findText;
import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A class's baby roster, and adding a baby with its parent's identity and phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyListActivityTest {

	@Rule
	public final TestServer server = new TestServer();

	/** The roster as the service grid opens it for a class. */
	private static Intent rosterIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), BabyListActivity.class).putExtra("kid", "7")
				.putExtra("classid", "31").putExtra("checkinid", "55").putExtra("kindergartennametemp", "Class A");
	}

	@Test
	public void emptyRosterAddsABabyByPhoneAndListsIt() throws Exception {
		final BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class, rosterIntent()).setup().get();
		waitFor(() -> list.findViewById(R.id.btn_phone) != null);
		list.findViewById(R.id.btn_phone).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(AddBabyActivity.class.getName(), addIntent.getComponent().getClassName());

		final AddBabyActivity add = Robolectric.buildActivity(AddBabyActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("Mia");
		// The identity comes from the picker: the person taps "mother" there.
		add.findViewById(R.id.tv_parent_iden).performClick();
		Intent pickIntent = shadowOf(add).getNextStartedActivity();
		SelParentActivity pick = Robolectric.buildActivity(SelParentActivity.class, pickIntent).setup().get();
		findText(pick.findViewById(R.id.multiChoiceMenus), "妈妈").performClick();
		assertTrue(pick.isFinishing());
		shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("妈妈", ((TextView) add.findViewById(R.id.tv_parent_iden)).getText().toString());
		((EditText) add.findViewById(R.id.tv_phone)).setText("13900000021");
		add.findViewById(com.ralvodor.wallet.R.id.btn_right_most).performClick();
		waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.babymgmt_add_baby_ok), ShadowToast.getTextOfLatestToast());

		JsonArray babies = server.call("teacher/baby/list", "classid", "31").getAsJsonArray("info");
		assertEquals(1, babies.size());
		assertEquals("Mia", babies.get(0).getAsJsonObject().get("nick").getAsString());

		// The open roster now shows the baby with its one parent.
		final ListView rows = ((com.ralvodor.sharelibrary.view.CusRelativeLayout) list.findViewById(R.id.rel_parent)).listView;
		waitFor(() -> rows.getAdapter() != null
				&& rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("Mia", ((TextView) row.findViewById(com.ralvodor.wallet.R.id.tv_name)).getText().toString());
		assertEquals(list.getString(R.string.babymgmt_have_add_parents, "1"),
				((TextView) row.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void addBabyRefusesAnEmptyNameAndABadPhone() throws Exception {
		Intent intent = new Intent().putExtra("classid", "31").putExtra("kindergartenid", "7");
		AddBabyActivity add = Robolectric.buildActivity(AddBabyActivity.class, intent).setup().get();
		View confirm = add.findViewById(com.ralvodor.wallet.R.id.btn_right_most);
		confirm.performClick();
		assertEquals(add.getString(R.string.babymgmt_add_baby_empty_name), ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("Mia");
		confirm.performClick();
		assertEquals(add.getString(R.string.babymgmt_add_baby_empty_iden), ShadowToast.getTextOfLatestToast());

		((TextView) add.findViewById(R.id.tv_parent_iden)).setText("爸爸");
		((EditText) add.findViewById(R.id.tv_phone)).setText("12345");
		confirm.performClick();
		assertEquals(add.getString(R.string.illegal_phone_number), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.call("teacher/baby/list", "classid", "31").getAsJsonArray("info").size());
	}

	@Test
	public void theSameBabyTwiceShowsTheExistsDialog() throws Exception {
		server.call("teacher/baby/addBaby", "name", "Mia", "title", "2", "mobile", "13900000021", "classid", "31");
		Intent intent = new Intent().putExtra("classid", "31").putExtra("kindergartenid", "7");
		final AddBabyActivity add = Robolectric.buildActivity(AddBabyActivity.class, intent).setup().get();
		((EditText) add.findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("Mia");
		((TextView) add.findViewById(R.id.tv_parent_iden)).setText("妈妈");
		((EditText) add.findViewById(R.id.tv_phone)).setText("13900000021");
		add.findViewById(com.ralvodor.wallet.R.id.btn_right_most).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!add.isFinishing());
		assertEquals(1, server.call("teacher/baby/list", "classid", "31").getAsJsonArray("info").size());
	}
}
