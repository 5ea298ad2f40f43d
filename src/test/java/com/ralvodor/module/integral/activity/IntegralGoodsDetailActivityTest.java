package com.ralvodor.module.integral.activity;

import static com.ralvodor.module.integral.activity.ShopFixture.find;
import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A prize's detail offers the exchange only while the points cover it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntegralGoodsDetailActivityTest {

	@Rule
	public final ShopFixture shop = new ShopFixture();

	@Test
	public void aPrizeCostingMoreThanThePointsCannotBeExchanged() throws Exception {
		shop.server.call("stub/reward/grant", "mobile", ShopFixture.TEACHER, "points", "29", "reason", "签到");
		shop.server.call("stub/prize/add", "name", "Sticker code", "points", "30", "price", "5", "stock", "8", "type", "1");
		IntegralHomeActivity home = shop.start(IntegralHomeActivity.class, new Intent());
		waitFor(() -> find(home, "实物商品") != null);
		// the virtual prizes' row is below the physical ones': scrolled to
		android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) find(home, "实物商品").getParent().getParent();
		rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
		waitFor(() -> find(home, "Sticker code") != null);
		((android.view.View) find(home, "Sticker code").getParent()).performClick();

		IntegralGoodsDetailActivity detail = shop.next(IntegralGoodsDetailActivity.class);
		TextView exchange = detail.findViewById(R.id.btn_exchange);
		waitFor(() -> detail.getString(R.string.integral_empty).equals(exchange.getText().toString()));
		assertFalse(exchange.isEnabled());
		assertEquals(detail.getString(R.string.surplus_num, "8"), ((TextView) detail.findViewById(R.id.tv_number)).getText().toString());
	}
}
