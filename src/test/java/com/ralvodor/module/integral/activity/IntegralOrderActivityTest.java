package com.ralvodor.module.integral.activity;

import static com.ralvodor.module.integral.activity.ShopFixture.find;
import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The prize shop, from its home to an exchanged prize sent to a new delivery address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegralOrderActivityTest {

	@Rule
	public final ShopFixture shop = new ShopFixture();

	@Before
	public void setUp() throws Exception {
		shop.server.call("stub/reward/grant", "mobile", ShopFixture.TEACHER, "points", "100", "reason", "签到");
		shop.server.call("stub/prize/add", "name", "Picture book", "points", "30", "price", "25", "stock", "5", "type", "2");
		int province = shop.server.call("stub/region/add", "level", "provinces", "name", "Zhejiang").get("id").getAsInt();
		int city = shop.server.call("stub/region/add", "level", "citys", "name", "Hangzhou", "parentId", "" + province).get("id").getAsInt();
		shop.server.call("stub/region/add", "level", "regions", "name", "Xihu", "parentId", "" + city);
	}

	@Test
	public void aPrizeIsExchangedForPointsAndSentToANewAddress() throws Exception {
		// nothing in the program starts the shop: it is opened directly
		IntegralHomeActivity home = shop.start(IntegralHomeActivity.class, new Intent());
		waitFor(() -> find(home, "100") != null && find(home, "签到 +100") != null && find(home, "实物商品") != null);
		((android.view.View) find(home, "实物商品").getParent()).findViewById(R.id.btn_more).performClick();

		IntegralListActivity list = shop.next(IntegralListActivity.class);
		waitFor(() -> find(list, "Picture book") != null);
		((android.view.View) find(list, "Picture book").getParent()).performClick();

		IntegralGoodsDetailActivity detail = shop.next(IntegralGoodsDetailActivity.class);
		TextView exchange = detail.findViewById(R.id.btn_exchange);
		waitFor(() -> detail.getString(R.string.exchange_promptly).equals(exchange.getText().toString()));
		assertEquals("30", ((TextView) detail.findViewById(R.id.tv_integral)).getText().toString());
		Finger.tap(exchange);

		IntegralOrderActivity order = shop.next(IntegralOrderActivity.class);
		assertEquals("Picture book", ((TextView) order.findViewById(R.id.tv_goods_title)).getText().toString());
		Finger.tap(order.findViewById(R.id.rl_choose_address));
		AddressListActivity addresses = shop.next(AddressListActivity.class);
		addresses.findViewById(R.id.btn_add_address).performClick();

		AddressEditActivity edit = shop.next(AddressEditActivity.class);
		((TextView) edit.findViewById(R.id.ed_name)).setText("Lu Min");
		((TextView) edit.findViewById(R.id.ed_phone)).setText("13800000047");
		((TextView) edit.findViewById(R.id.ed_post)).setText("310000");
		((TextView) edit.findViewById(R.id.tv_address)).setText("1 Lake Road");
		waitFor(() -> !edit.provinceNames.isEmpty());
		edit.findViewById(R.id.tv_region_address).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Zhejiang--Hangzhou--Xihu".equals(((TextView) edit.findViewById(R.id.tv_region_address)).getText().toString()));
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(edit::isFinishing);

		// the list asked once when it opened: back to the order, and the address is chosen from the list anew
		addresses.finish();
		Finger.tap(order.findViewById(R.id.rl_choose_address));
		AddressListActivity chooser = shop.next(AddressListActivity.class);
		waitFor(() -> find(chooser, "Lu Min") != null);
		((android.view.View) find(chooser, "Lu Min").getParent()).performClick();
		assertTrue(chooser.isFinishing());
		Shadows.shadowOf(order).receiveResult(new Intent(order, AddressListActivity.class),
				Shadows.shadowOf(chooser).getResultCode(), Shadows.shadowOf(chooser).getResultIntent());
		assertEquals("Zhejiang--Hangzhou--Xihu1 Lake Road", ((TextView) order.findViewById(R.id.tv_address)).getText().toString());

		order.findViewById(R.id.btn_add).performClick();
		order.findViewById(R.id.btn_exchange).performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(order::isFinishing);

		MyRewardActivity rewards = shop.next(MyRewardActivity.class);
		waitFor(() -> find(rewards, "Picture book") != null);
		assertNotNull(find(rewards, "待发货"));
		assertEquals(70, shop.call("parent/reward/account/v2").getAsJsonObject("account").get("reward").getAsInt());
		JsonObject prize = shop.call("parent/reward/task/prize/list").getAsJsonArray("list").get(0).getAsJsonObject();
		JsonObject address = shop.call("kidsbook/address/list").getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(address.get("id").getAsString(), prize.get("addressId").getAsString());
		assertEquals("Lu Min", address.get("realName").getAsString());
		assertEquals(1, prize.get("prizeNum").getAsInt());
	}

	/** A full page of prizes (20), then pulling up at its end appends the next page under it. */
	@Test
	public void pullingUpAppendsTheNextPageOfPrizes() throws Exception {
		for (int i = 1; i <= 20; i++) {
			shop.server.call("stub/prize/add", "name", "Prize " + i, "points", "10", "price", "5", "type", "2");
		}
		IntegralListActivity.startActivity(RuntimeEnvironment.getApplication(), 2);
		IntegralListActivity list = shop.next(IntegralListActivity.class);
		android.support.v7.widget.RecyclerView grid = ((pull.pullableview.RefreshLayout) list.findViewById(R.id.listView)).getRecyclerView();
		waitFor(() -> grid.getAdapter().getItemCount() == 20);
		grid.scrollToPosition(19);
		Finger.drag(grid, -200);
		waitFor(() -> grid.getAdapter().getItemCount() == 21);
	}

	/** The order screen for the shop's physical prize, as its detail screen starts it. */
	private IntegralOrderActivity order() throws Exception {
		IntegralOrderActivity.startActivity(RuntimeEnvironment.getApplication(), com.ralvodor.util.GsonUtil.fromJson(
				shop.call("parent/integral/home", "type", "2").getAsJsonArray("list").get(0).toString(),
				com.ralvodor.module.integral.bean.IntegralTypeListBean.IntegralTypeItemBean.class));
		return shop.next(IntegralOrderActivity.class);
	}

	/** Chooses the teacher's stored address from the list the order screen opens. */
	private void chooseAddress(IntegralOrderActivity order) throws Exception {
		Finger.tap(order.findViewById(R.id.rl_choose_address));
		AddressListActivity chooser = shop.next(AddressListActivity.class);
		waitFor(() -> find(chooser, "Lu Min") != null);
		((android.view.View) find(chooser, "Lu Min").getParent()).performClick();
		Shadows.shadowOf(order).receiveResult(new Intent(order, AddressListActivity.class),
				Shadows.shadowOf(chooser).getResultCode(), Shadows.shadowOf(chooser).getResultIntent());
	}

	@Test
	public void moreThanThePointsCoverIsNotExchanged() throws Exception {
		shop.call("kidsbook/address/add", "realName", "Lu Min", "phone", "13800000047", "regionAddress", "Zhejiang--Hangzhou--Xihu",
				"detailAddress", "1 Lake Road", "postCode", "310000");
		IntegralOrderActivity order = order();
		chooseAddress(order);
		((TextView) order.findViewById(R.id.ed_num)).setText("4");
		order.findViewById(R.id.btn_exchange).performClick();
		ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(order.getString(R.string.exchange_confirm, 30), confirm.getContentText().getText().toString());
		confirm.okButton.performClick();
		// 4 x 30 points of 100: the server refuses, the order stays open for fewer
		TestServer.settle(1000);
		assertTrue(!order.isFinishing());
		((TextView) order.findViewById(R.id.ed_num)).setText("3");
		order.findViewById(R.id.btn_exchange).performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(order::isFinishing);
		assertEquals(10, shop.call("parent/reward/account/v2").getAsJsonObject("account").get("reward").getAsInt());
		com.google.gson.JsonArray prizes = shop.call("parent/reward/task/prize/list").getAsJsonArray("list");
		assertEquals(1, prizes.size());
		assertEquals(3, prizes.get(0).getAsJsonObject().get("prizeNum").getAsInt());
	}

	@Test
	public void theOrderNeedsAnAddressAndAQuantity() throws Exception {
		shop.call("kidsbook/address/add", "realName", "Lu Min", "phone", "13800000047", "regionAddress", "Zhejiang--Hangzhou--Xihu",
				"detailAddress", "1 Lake Road", "postCode", "310000");
		IntegralOrderActivity order = order();
		order.findViewById(R.id.btn_add).performClick();
		order.findViewById(R.id.btn_exchange).performClick();
		assertEquals(order.getString(R.string.choose_address_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());

		chooseAddress(order);
		((TextView) order.findViewById(R.id.ed_num)).setText("");
		order.findViewById(R.id.btn_exchange).performClick();
		assertEquals(order.getString(R.string.choose_num_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
