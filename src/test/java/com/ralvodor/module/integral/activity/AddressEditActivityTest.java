package com.ralvodor.module.integral.activity;

import static com.ralvodor.module.integral.activity.ShopFixture.find;
import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The delivery address form: every field is needed; a stored address is edited in place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressEditActivityTest {

	@Rule
	public final ShopFixture shop = new ShopFixture();

	@Test
	public void anEmptyFieldIsNamedAndNothingStored() throws Exception {
		AddressListActivity list = shop.start(AddressListActivity.class, new Intent());
		list.findViewById(R.id.btn_add_address).performClick();
		AddressEditActivity edit = shop.next(AddressEditActivity.class);
		((TextView) edit.findViewById(R.id.ed_name)).setText("Lu Min");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(edit.getString(R.string.add_phone_address_tip), ShadowToast.getTextOfLatestToast());

		((TextView) edit.findViewById(R.id.ed_phone)).setText("13800000047");
		edit.findViewById(R.id.btn_save).performClick();
		assertEquals(edit.getString(R.string.add_region_address_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shop.call("kidsbook/address/list").getAsJsonArray("list").size());
	}

	/** Edited without picking the region again, the address keeps its region and the region's ids. */
	@Test
	public void theMoreButtonEditsTheStoredAddress() throws Exception {
		String province = shop.server.call("stub/region/add", "level", "provinces", "name", "Zhejiang").get("id").getAsString();
		String city = shop.server.call("stub/region/add", "level", "citys", "name", "Hangzhou", "parentId", province).get("id").getAsString();
		String region = shop.server.call("stub/region/add", "level", "regions", "name", "Xihu", "parentId", city).get("id").getAsString();
		shop.call("kidsbook/address/add", "realName", "Lu Min", "phone", "13800000047", "regionAddress", "Zhejiang--Hangzhou--Xihu",
				"detailAddress", "1 Lake Road", "postCode", "310000", "provinceId", province, "cityId", city, "regionId", region);
		AddressListActivity list = shop.start(AddressListActivity.class, new Intent());
		waitFor(() -> find(list, "Lu Min") != null);
		((android.view.View) find(list, "Lu Min").getParent()).findViewById(R.id.btn_more).performClick();

		AddressEditActivity edit = shop.next(AddressEditActivity.class);
		assertEquals(edit.getString(R.string.edit_address), ((TextView) edit.findViewById(com.ralvodor.wallet.R.id.tv_title)).getText().toString());
		assertEquals("1 Lake Road", ((TextView) edit.findViewById(R.id.tv_address)).getText().toString());
		((TextView) edit.findViewById(R.id.tv_address)).setText("2 Hill Street");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.update_suss), ShadowToast.getTextOfLatestToast());
		com.google.gson.JsonArray stored = shop.call("kidsbook/address/list").getAsJsonArray("list");
		assertEquals(1, stored.size());
		JsonObject address = stored.get(0).getAsJsonObject();
		assertEquals("2 Hill Street", address.get("detailAddress").getAsString());
		assertEquals("Zhejiang--Hangzhou--Xihu", address.get("regionAddress").getAsString());
		assertEquals(province + " " + city + " " + region, address.get("provinceId") + " " + address.get("cityId") + " " + address.get("regionId"));
	}

	/** A province with no cities yet, picked, leaves the region empty and the form open. */
	@Test
	public void aProvinceWithoutCitiesLeavesTheRegionEmpty() throws Exception {
		shop.server.call("stub/region/add", "level", "provinces", "name", "Zhejiang");
		AddressEditActivity edit = shop.start(AddressEditActivity.class, new Intent());
		waitFor(() -> !edit.provinceNames.isEmpty());
		edit.findViewById(R.id.tv_region_address).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", ((TextView) edit.findViewById(R.id.tv_region_address)).getText().toString());
	}
}
