package com.ralvodor.module.integral.activity;

import static com.ralvodor.module.integral.activity.ShopFixture.find;
import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My rewards, opened from the prize shop's record button: a virtual prize's code, to copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRewardActivityTest {

	@Rule
	public final ShopFixture shop = new ShopFixture();

	@Test
	public void aVirtualPrizeShowsItsCodeToCopy() throws Exception {
		shop.server.call("stub/reward/grant", "mobile", ShopFixture.TEACHER, "points", "50", "reason", "签到");
		shop.server.call("stub/prize/add", "name", "Sticker code", "points", "20", "price", "5", "type", "1");
		shop.call("kidsbook/address/add", "realName", "Lu Min", "phone", "13800000047", "regionAddress", "Zhejiang--Hangzhou--Xihu",
				"detailAddress", "1 Lake Road", "postCode", "310000");
		shop.call("parent/add/prize/exchange", "prizeId", shop.call("parent/integral/home", "type", "1").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("id").getAsString(), "addressId", shop.call("kidsbook/address/list").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("id").getAsString(), "prizeNum", "1");
		String code = shop.call("parent/reward/task/prize/list").getAsJsonArray("list").get(0).getAsJsonObject().get("prizeCode").getAsString();

		IntegralHomeActivity home = shop.start(IntegralHomeActivity.class, new Intent());
		waitFor(() -> find(home, "30") != null);
		home.findViewById(R.id.btn_record).performClick();
		MyRewardActivity rewards = shop.next(MyRewardActivity.class);
		waitFor(() -> find(rewards, code) != null);
		View row = (View) find(rewards, code).getParent();
		assertEquals("兑换码：", ((TextView) row.findViewById(R.id.tv_status_str)).getText().toString());
		assertNotNull(find(row, "待发货"));
		row.findViewById(R.id.btn_copy).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
