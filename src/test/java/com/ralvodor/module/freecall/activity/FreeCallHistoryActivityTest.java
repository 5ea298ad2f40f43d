package com.ralvodor.module.freecall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The call history lists the numbers called, newest first, opens a number's calls (day and duration), and deletes a number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCallHistoryActivityTest {

	private static final String OFFICE = "13900000009";

	@Rule
	public final FreeCallFixture fixture = new FreeCallFixture();

	@Before
	public void setUp() throws Exception {
		fixture.server.call("stub/freecall/grant", "mobile", FreeCallFixture.CALLER, "minutes", "30");
		placeCall(FreeCallFixture.CALLEE, "Mr Qian");
		placeCall(OFFICE, "Office");
		placeCall(FreeCallFixture.CALLEE, "Mr Qian");
	}

	/** A call placed and hung up through the server, as the call screen does. */
	private void placeCall(String mobile, String name) throws Exception {
		JsonObject call = fixture.call("teacher/freecall/callback", "mobile", mobile, "name", name);
		fixture.call("teacher/freecall/hangup", "call_sid", call.get("call_sid").getAsString());
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The history screen, opened from the free-call centre's history button. */
	private FreeCallHistoryActivity openFromCentre() throws Exception {
		FreeCallCenterActivity centre = Robolectric.buildActivity(FreeCallCenterActivity.class).setup().get();
		centre.findViewById(com.ralvodor.wallet.R.id.btn_commit).performClick();
		Intent history = Shadows.shadowOf(centre).getNextStartedActivity();
		FreeCallHistoryActivity activity = Robolectric.buildActivity(FreeCallHistoryActivity.class, history).setup().get();
		final ListView list = activity.findViewById(R.id.lv_freecall_history);
		TestServer.waitFor(() -> rows(list).getCount() == 2);
		return activity;
	}

	@Test
	public void historyListsTheNumbersAndOpensTheirCalls() throws Exception {
		FreeCallHistoryActivity activity = openFromCentre();
		ListView list = activity.findViewById(R.id.lv_freecall_history);
		// With rows loaded, the no-history text is not shown.
		assertEquals(View.GONE, activity.findViewById(R.id.tv_no_history).getVisibility());
		View newest = rows(list).getView(0, null, list);
		assertEquals("Mr Qian", ((TextView) newest.findViewById(com.ralvodor.wallet.R.id.tv_name)).getText().toString());
		assertEquals(OFFICE, ((TextView) rows(list).getView(1, null, list).findViewById(R.id.tv_phone_num)).getText().toString());

		newest.findViewById(R.id.img_call_detail).performClick();
		Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
		FreeCallDetailActivity calls = Robolectric.buildActivity(FreeCallDetailActivity.class, detail).setup().get();
		final ListView callList = calls.findViewById(R.id.lv_freecall_detail);
		TestServer.waitFor(() -> rows(callList).getCount() == 2);
		assertEquals(FreeCallFixture.CALLEE, ((TextView) calls.findViewById(R.id.tv_phone_num)).getText().toString());
		// Each call shows its day and its duration.
		JsonArray records = fixture.call("teacher/freecall/detail", "mobile", FreeCallFixture.CALLEE).getAsJsonArray("records");
		for (int i = 0; i < 2; i++) {
			JsonObject record = records.get(i).getAsJsonObject();
			long start = record.get("starttime").getAsLong();
			long seconds = (record.get("endtime").getAsLong() - start) / 1000;
			View row = rows(callList).getView(i, null, callList);
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(start)),
					((TextView) row.findViewById(R.id.tv_call_day)).getText().toString());
			assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60),
					((TextView) row.findViewById(R.id.tv_call_time)).getText().toString());
		}
	}

	@Test
	public void aLongPressDeletesTheNumberOnTheServerAndStartsNoCall() throws Exception {
		FreeCallHistoryActivity activity = openFromCentre();
		final ListView list = activity.findViewById(R.id.lv_freecall_history);
		TestServer.waitFor(() -> row(list, OFFICE) != null);
		Finger.longPress(row(list, OFFICE));
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.freecall_history_delete), dialog.getContentText().getText().toString());
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		Finger.tap(dialog.okButton);
		TestServer.waitFor(java.time.Duration.ofMillis(20), () -> rows(list).getCount() == 1 && row(list, OFFICE) == null);
		assertEquals(activity.getString(R.string.chatdetail_tip3), ShadowToast.getTextOfLatestToast());
		JsonObject records = fixture.call("teacher/freecall/records");
		assertEquals(1, records.get("total").getAsInt());
		assertEquals(FreeCallFixture.CALLEE, records.getAsJsonArray("records").get(0).getAsJsonObject().get("mobile").getAsString());
		// A plain tap on the row that stays starts its call.
		Finger.tap(row(list, FreeCallFixture.CALLEE));
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(FreeCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(FreeCallFixture.CALLEE, ((com.ralvodor.bean.FreeCallContactBean) call.getSerializableExtra("FREE_CALL_ACTION")).mobile);
	}

	/** The shown row of this number, if any. */
	private static View row(ListView list, String mobile) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Object contact = list.getChildAt(i).getTag(R.id.rel_item);
			if (contact != null && mobile.equals(((com.ralvodor.bean.FreeCallContactBean) contact).mobile)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
