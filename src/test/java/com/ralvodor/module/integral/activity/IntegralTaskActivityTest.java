package com.ralvodor.module.integral.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The reward tasks screen: points, the 7-day sign-in and the tasks of the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegralTaskActivityTest {

	private static final String TEACHER = "13800000043";

	@Rule
	public final TeacherFixture teacher = new TeacherFixture(TEACHER, "Ms Wu", "secret43");

	@Before
	public void setUp() throws Exception {
		teacher.server.call("stub/reward/addTask", "taskId", "3", "name", "Publish a post", "delta", "10", "max_times", "3");
	}

	/** The screen as the Mine tab's credits entry starts it, once its three answers are in. */
	private IntegralTaskActivity open() throws Exception {
		IntegralTaskActivity.startActivity(RuntimeEnvironment.getApplication());
		IntegralTaskActivity activity = Robolectric.buildActivity(IntegralTaskActivity.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		waitFor(() -> text(activity, R.id.tv_integral).matches("\\d+") && text(activity, R.id.tv_number).contains("/7"));
		return activity;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signingInEarnsTheFirstDaysPoints() throws Exception {
		IntegralTaskActivity activity = open();
		assertEquals("0", text(activity, R.id.tv_integral));
		assertEquals(activity.getString(R.string.sign_day, "0/7"), text(activity, R.id.tv_number));
		TextView sign = activity.findViewById(R.id.btn_sign);
		assertTrue(sign.isEnabled());

		Finger.tap(sign);
		waitFor(() -> "5".equals(text(activity, R.id.tv_integral)) && ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		// the success dialog is as wide as its words, not as its 48dp picture; OK closes it
		ConfirmDialog done = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(((android.view.View) done.okButton.getParent()).getWidth() > 48 * activity.getResources().getDisplayMetrics().density);
		Finger.tap(done.okButton);
		assertFalse(done.isShowing());
		waitFor(() -> activity.getString(R.string.sign_day, "1/7").equals(text(activity, R.id.tv_number)));
		assertFalse(sign.isEnabled());
		assertEquals(activity.getString(R.string.sign_in_today, "5"), sign.getText().toString());
		assertEquals(5, teacher.call("parent/reward/account/v2")
				.getAsJsonObject("account").get("reward").getAsInt());
	}

	@Test
	public void aSecondSignInTheSameDayIsNotOffered() throws Exception {
		teacher.call("parent/reward/task/signin");
		IntegralTaskActivity activity = open();
		assertEquals("5", text(activity, R.id.tv_integral));
		assertFalse(activity.findViewById(R.id.btn_sign).isEnabled());
	}

	@Test
	public void theDetailListsThePointsEarned() throws Exception {
		teacher.call("parent/reward/task/signin");
		teacher.call("parent/reward/task/complete", "taskId", "3");
		IntegralTaskActivity tasks = open();
		tasks.findViewById(R.id.btn_detail).performClick();
		IntegralDetailActivity detail = Robolectric.buildActivity(IntegralDetailActivity.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		final android.support.v7.widget.RecyclerView list = findRecycler(detail.getWindow().getDecorView());
		waitFor(() -> rowTitles(list).size() == 2);
		assertEquals(java.util.Arrays.asList("Publish a post", "签到"), rowTitles(list));
	}

	@Test
	public void thePrizeShopShowsTheBalanceAndThePrizes() throws Exception {
		// nothing in the program starts the shop; it is opened here directly
		teacher.call("parent/reward/task/signin");
		teacher.server.call("stub/prize/add", "name", "Picture book", "points", "50", "price", "30", "type", "2");
		IntegralHomeActivity shop = Robolectric.buildActivity(IntegralHomeActivity.class).setup().get();
		final android.support.v7.widget.RecyclerView list = findRecycler(shop.getWindow().getDecorView());
		// the balance of the header (the prize rows hold a tv_integral too)
		final TextView balance = ((android.view.View) shop.findViewById(R.id.btn_record).getParent()).findViewById(R.id.tv_integral);
		waitFor(() -> rowTitles(list).size() == 2 && "5".equals(balance.getText().toString()));
		@SuppressWarnings("unchecked")
		android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> adapter =
				(android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>) list.getAdapter();
		android.widget.GridView goods = null;
		for (int i = 0; i < adapter.getItemCount() && goods == null; i++) {
			android.support.v7.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			TextView title = row.itemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
			if (title != null && "实物商品".equals(title.getText().toString())) {
				goods = row.itemView.findViewById(R.id.gridview);
			}
		}
		assertEquals(1, goods.getAdapter().getCount());
		assertEquals("Picture book", ((TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.tv_goods_name))
				.getText().toString());
	}

	/** The titles of the rows the list shows, top to bottom. */
	private static java.util.List<String> rowTitles(android.support.v7.widget.RecyclerView list) {
		java.util.List<String> titles = new java.util.ArrayList<>();
		@SuppressWarnings("unchecked")
		android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> adapter =
				(android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			android.support.v7.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(row, i);
			TextView title = row.itemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private static android.support.v7.widget.RecyclerView findRecycler(android.view.View view) {
		if (view instanceof android.support.v7.widget.RecyclerView) {
			return (android.support.v7.widget.RecyclerView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.support.v7.widget.RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
