package com.ralvodor.module.beiliao_point.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The points screen shows the balance and the products; an exchange spends the points on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeiliaoPointActivityTest {

	private static final String TEACHER = "13800000041";

	@Rule
	public final TeacherFixture teacher = new TeacherFixture(TEACHER, "Ms Sun", "secret41");

	@Before
	public void setUp() throws Exception {
		teacher.server.call("stub/reward/grant", "mobile", TEACHER, "points", "100", "reason", "sign in");
		teacher.server.call("stub/reward/addProduct", "name", "10 call minutes", "cost", "60", "minutes", "10");
	}

	/** Opens the screen as the free-call screen does when the minutes ran out, once balance and products are in. */
	private BeiliaoPointActivity open() throws Exception {
		BeiliaoPointActivity activity = Robolectric.buildActivity(BeiliaoPointActivity.class,
				new Intent().putExtra("from", "freecall")).setup().get();
		final ListView list = activity.findViewById(R.id.lv_gift);
		// The list's load-more footer is there from the start: wait for a product row itself.
		waitFor(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0
				&& amount(activity).getText().toString().matches("\\d+"));
		return activity;
	}

	/** The balance in the list's header. */
	private static TextView amount(BeiliaoPointActivity activity) {
		ListView list = activity.findViewById(R.id.lv_gift);
		for (int i = 0; i < list.getHeaderViewsCount(); i++) {
			TextView amount = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_beimiao_amount);
			if (amount != null) {
				return amount;
			}
		}
		return null;
	}

	/** Taps the exchange button of the first product row. */
	private static void tapExchange(BeiliaoPointActivity activity) {
		ListView list = activity.findViewById(R.id.lv_gift);
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(list.getHeaderViewsCount(), null, list);
		assertEquals("10 call minutes", ((TextView) row.findViewById(R.id.tv_gift_name)).getText().toString());
		// only the exchange history fills this line: a product row shows no word in it
		assertEquals("", ((TextView) row.findViewById(R.id.tv_beiliao_point)).getText().toString());
		row.findViewById(R.id.tv_exchange).performClick();
	}

	@Test
	public void exchangeSpendsThePointsForCallMinutes() throws Exception {
		BeiliaoPointActivity activity = open();
		final TextView amount = amount(activity);
		assertEquals("100", amount.getText().toString());
		tapExchange(activity);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.beiliao_point_exchange_tip, 60, "10 call minutes"),
				dialog.getContentText().getText().toString());
		dialog.okButton.performClick();
		waitFor(() -> "40".equals(amount.getText().toString()));
		assertEquals(activity.getString(R.string.beiliao_point_exchange_success), ShadowToast.getTextOfLatestToast());
		JsonObject freecall = teacher.call("teacher/freecall/query");
		assertEquals(10, freecall.get("remaining_time").getAsInt());
	}

	@Test
	public void tooFewPointsOpenNoExchange() throws Exception {
		teacher.server.call("stub/reward/addProduct", "name", "Gift box", "cost", "500", "minutes", "0");
		BeiliaoPointActivity activity = open();
		ListView list = activity.findViewById(R.id.lv_gift);
		waitFor(() -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		row.findViewById(R.id.tv_exchange).performClick();
		assertEquals(activity.getString(R.string.beiliao_point_can_not_exchange), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
