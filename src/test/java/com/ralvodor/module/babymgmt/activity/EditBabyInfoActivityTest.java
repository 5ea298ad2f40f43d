package com.ralvodor.module.babymgmt.activity;

import static com.ralvodor.stubserver.MessagesFixture.findText;
import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusTitleBar;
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

/** A baby of the roster is renamed, gets another parent and loses one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditBabyInfoActivityTest {

	@Rule
	public final MembersFixture fixture = new MembersFixture();

	@Before
	public void setUp() throws Exception {
		fixture.server.call("teacher/baby/addBaby", "name", "Mia", "title", "2", "mobile", "13900000021", "classid", "31");
		fixture.server.call("teacher/baby/addBaby", "name", "Leo", "title", "1", "mobile", "13900000022", "classid", "31");
	}

	/** The roster's baby screen for the first baby, opened by tapping its row. */
	private Intent babyInfoIntent() throws Exception {
		Intent rosterIntent = new Intent(RuntimeEnvironment.getApplication(), BabyListActivity.class)
				.putExtra("kid", fixture.kindergartenId).putExtra("classid", "31").putExtra("checkinid", "55");
		BabyListActivity roster = Robolectric.buildActivity(BabyListActivity.class, rosterIntent).setup().get();
		final ListView rows = ((CusRelativeLayout) roster.findViewById(R.id.rel_parent)).listView;
		// The list has a load-more footer from the start: wait for a baby's row, not just any row.
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
		return shadowOf(roster).getNextStartedActivity();
	}

	private Intent babyAction(int index) throws Exception {
		BabyInfoActivity info = Robolectric.buildActivity(BabyInfoActivity.class, babyInfoIntent()).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		page.getChildAt(index).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	private String firstBabyName() throws Exception {
		return fixture.server.call("teacher/baby/list", "classid", "31").getAsJsonArray("info").get(0)
				.getAsJsonObject().get("nick").getAsString();
	}

	@Test
	public void babyIsRenamedFromTheRoster() throws Exception {
		final EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class, babyAction(1)).setup()
				.get();
		EditText name = (EditText) edit.findViewById(com.ralvodor.wallet.R.id.edit_content);
		assertEquals("Mia", name.getText().toString());
		name.setText("Mia Chen");
		((CusTitleBar) edit.findViewById(R.id.title_bar)).rightButton.performClick();
		waitFor(edit::isFinishing);
		assertEquals("Mia Chen", shadowOf(edit).getResultIntent().getStringExtra(EditBabyInfoActivity.INTENT_BABY_NAME));
		assertEquals("Mia Chen", firstBabyName());
	}

	@Test
	public void aShortNameOrAnotherBabysNameIsRefused() throws Exception {
		EditBabyInfoActivity edit = Robolectric.buildActivity(EditBabyInfoActivity.class, babyAction(1)).setup().get();
		EditText name = (EditText) edit.findViewById(com.ralvodor.wallet.R.id.edit_content);
		View sure = ((CusTitleBar) edit.findViewById(R.id.title_bar)).rightButton;
		name.setText("M");
		sure.performClick();
		assertEquals(edit.getString(R.string.babymgmt_name_length_limit), ShadowToast.getTextOfLatestToast());
		name.setText("Leo");
		sure.performClick();
		final String repeat = edit.getString(R.string.babymgmt_edit_baby_info_repeat);
		waitFor(() -> repeat.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals("Mia", firstBabyName());
	}

	@Test
	public void aParentIsAddedOnceByPhone() throws Exception {
		Intent addIntent = babyAction(2);
		final AddParentActivity add = Robolectric.buildActivity(AddParentActivity.class, addIntent).setup().get();
		add.findViewById(R.id.tv_parent_iden).performClick();
		Intent pickIntent = shadowOf(add).getNextStartedActivity();
		SelParentActivity pick = Robolectric.buildActivity(SelParentActivity.class, pickIntent).setup().get();
		findText(pick.findViewById(R.id.multiChoiceMenus), "爸爸").performClick();
		shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		((EditText) add.findViewById(R.id.tv_phone)).setText("13900000023");
		((CusTitleBar) add.findViewById(R.id.title_bar)).rightButton.performClick();
		waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.babymgmt_add_baby_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("2", fixture.server.call("teacher/baby/list", "classid", "31").getAsJsonArray("info").get(0)
				.getAsJsonObject().get("pcount").getAsString());

		// The same phone a second time: the server's message is shown and the screen stays.
		final AddParentActivity again = Robolectric.buildActivity(AddParentActivity.class, addIntent).setup().get();
		((TextView) again.findViewById(R.id.tv_parent_iden)).setText("爸爸");
		((EditText) again.findViewById(R.id.tv_phone)).setText("13900000023");
		((CusTitleBar) again.findViewById(R.id.title_bar)).rightButton.performClick();
		waitFor(() -> "该手机号已经是宝宝的家长".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		JsonObject added = fixture.server.call("teacher/baby/addParents", "babyid", String.valueOf(
				addIntent.getIntExtra("babymgmt_baby_id", -1)), "mobile", "13900000023");
		assertEquals(3059, added.get("errcode").getAsInt());
	}

	@Test
	public void aParentIsRemovedFromTheRoster() throws Exception {
		RmParentActivity remove = Robolectric.buildActivity(RmParentActivity.class, babyAction(3)).setup().get();
		CusRelativeLayout page = (CusRelativeLayout) remove.findViewById(R.id.rel_parent);
		View row = page.listView.getAdapter().getView(page.listView.getHeaderViewsCount(), null, page.listView);
		assertTrue(((TextView) row.findViewById(com.ralvodor.wallet.R.id.tv_name)).getText().toString().endsWith("13900000021"));
		row.performClick();
		page.rightButton.performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(remove::isFinishing);
		assertEquals("0", fixture.server.call("teacher/baby/list", "classid", "31").getAsJsonArray("info").get(0)
				.getAsJsonObject().get("pcount").getAsString());
	}
}
