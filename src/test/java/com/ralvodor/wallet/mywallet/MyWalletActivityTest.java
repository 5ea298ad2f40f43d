package com.ralvodor.wallet.mywallet;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.wallet.R;
import com.ralvodor.wallet.rechargerecord.RechargeRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet shows the balance and the top-up products the server holds, and names the payments; no product, no top-up; its record lists the paid top-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyWalletActivityTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000012", "Ms Wang", "secret12");

	@Test
	public void walletShowsBalanceAndProducts() throws Exception {
		teacher.server.call("stub/wallet/addProduct", "productIdentity", "p10", "price", "10");
		MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		final RecyclerView products = activity.findViewById(R.id.recycler_view);
		waitFor(() -> products.getAdapter() != null);
		assertEquals(1, products.getAdapter().getItemCount());
		assertEquals("0", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
		Finger.tap(((CusRelativeLayout) activity.findViewById(R.id.rel_parent)).backButton);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paymentSheetNamesEachPayment() throws Exception {
		// more products than a screen holds: the recharge button stays under them
		for (int price = 10; price <= 150; price += 10) {
			teacher.server.call("stub/wallet/addProduct", "productIdentity", "p" + price, "price", "" + price);
		}
		teacher.server.call("stub/wallet/addPayment", "payCode", "1", "name", "Alipay");
		teacher.server.call("stub/wallet/addPayment", "payCode", "2", "name", "WeChat Pay");
		MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		final RecyclerView products = activity.findViewById(R.id.recycler_view);
		waitFor(() -> products.getAdapter() != null);
		Finger.tap(activity.findViewById(R.id.btn_recharge));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(MessagesFixture.findText(sheet, "Alipay"));
		assertNotNull(MessagesFixture.findText(sheet, "WeChat Pay"));
	}

	@Test
	public void rechargeRecordListsPaidTopUps() throws Exception {
		teacher.server.call("stub/wallet/addProduct", "productIdentity", "p30", "price", "30");
		teacher.server.call("stub/wallet/addProduct", "productIdentity", "p50", "price", "50");
		String paid = teacher.call("bm/api/wallet/createOrder", "productIdentity", "p30").get("orderNo").getAsString();
		teacher.server.call("stub/wallet/markPaid", "orderNo", paid);
		teacher.call("bm/api/wallet/createOrder", "productIdentity", "p50");
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		Finger.tap(wallet.findViewById(R.id.tv_recharge_record));
		RechargeRecordActivity record = teacher.start(RechargeRecordActivity.class, shadowOf(wallet).getNextStartedActivity());
		waitFor(() -> HomeFixture.texts(record).contains("30"));
		assertFalse(HomeFixture.texts(record).contains("50"));
		// a pull on the records and a tap on the list's lowest shown row (a load-more footer, if any) leave nothing loading
		ListView rows = ((CusRelativeLayout) record.findViewById(R.id.rel_parent)).listView;
		Finger.drag(rows, 200);
		View lowest = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			lowest = rows.getChildAt(i).isShown() && rows.getChildAt(i).getHeight() > 0 ? rows.getChildAt(i) : lowest;
		}
		Finger.tap(lowest);
		assertFalse(HomeFixture.shows(record, "正在刷新..."));
		assertFalse(HomeFixture.shows(record, "正在加载..."));
		Finger.tap(((CusRelativeLayout) record.findViewById(R.id.rel_parent)).backButton);
		assertTrue(record.isFinishing());
	}

	@Test
	public void rechargeWithoutProductIsRefused() throws Exception {
		MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		final RecyclerView products = activity.findViewById(R.id.recycler_view);
		waitFor(() -> products.getAdapter() != null);
		activity.findViewById(R.id.btn_recharge).performClick();
		assertEquals(activity.getString(R.string.bm_select_recharge_money), ShadowToast.getTextOfLatestToast());
	}
}
