/*
 * Shows a form to add a new delivery address or to edit an existing one passed in the intent. It
 * fills a three-level province, city and region picker from a server list and sends the form as an
 * add or update request. findViewById prefills the fields and ids from an edited address and
 * starts the region list request. The callback turns the response into parallel name and data
 * lists, which showPicker and onOptionsSelect read with the same indexes. Saving checks the
 * fields, then sends the picked or prefilled ids with the text fields, and a successful add or
 * update closes the screen.
 */
package com.ralvodor.module.integral.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.bean.AddressListBean;
import com.ralvodor.module.integral.bean.RegionsListBean;
import com.ralvodor.module.integral.bean.RegionsListBean.DataBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.PickerUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressEditActivity extends FrameBaseActivity implements OnOptionsSelectListener, OnOptionsSelectChangeListener {
	private EditText etName;
	private EditText etPhone;
	private EditText etPostCode;
	private EditText etAddress;
	private TextView tvRegion;
	private TextView btnSave;

	/**
	 * Null when the screen was opened for a new address; onClick uses it to choose between the
	 * update and the add request.
	 */
	private AddressListBean.AddressItemBean addressBean;
	private AddressEditCallback callback = new AddressEditCallback();
	/**
	 * Names shown by the picker: cityNames.get(i) holds the cities of province i, and
	 * regionNames.get(i).get(j) holds the regions of city j in it. Each list stays index-aligned
	 * with the matching data list below, so a picked position can be read from either.
	 */
	protected List<String> provinceNames = new ArrayList<>();// 一级目录
	protected List<List<String>> cityNames = new ArrayList<>();// 二级目录
	protected List<List<List<String>>> regionNames = new ArrayList<>();// 三级目录

	protected List<DataBean> provinceData = new ArrayList<>();// 一级目录
	protected List<List<DataBean>> cityData = new ArrayList<>();// 二级目录
	protected List<List<List<DataBean>>> regionData = new ArrayList<>();// 三级目录

	/**
	 * An edited address prefills these with its stored ids; otherwise they stay null until the user
	 * picks from the picker.
	 */
	private Integer provinceId;
	private Integer cityId;
	private Integer regionId;

	/**
	 * Opens the form empty, for a new address.
	 */
	public static void startActivity(Context context) {
		IntentUtils.startActivity(context, new Intent(context, AddressEditActivity.class));
	}

	/**
	 * Opens the form for editing; the item travels as a serializable extra under the key that
	 * findViewById reads back.
	 */
	public static void startActivity(Context context, AddressListBean.AddressItemBean item) {
		Intent intent = new Intent(context, AddressEditActivity.class);
		intent.putExtra("bean", item);
		IntentUtils.startActivity(context, intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_address_edit);
	}

	@Override
	protected void findViewById() {
		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_title);
		// Read before the views are filled, so the title and the fields follow whether an address
		// was passed.
		addressBean = (AddressListBean.AddressItemBean) getIntent().getSerializableExtra("bean");

		etName = (EditText) findViewById(R.id.ed_name);
		etPhone = (EditText) findViewById(R.id.ed_phone);
		etPostCode = (EditText) findViewById(R.id.ed_post);
		etAddress = (EditText) findViewById(R.id.tv_address);
		tvRegion = (TextView) findViewById(R.id.tv_region_address);
		btnSave = (TextView) findViewById(R.id.btn_save);
		if (addressBean != null) {
			etName.setText(addressBean.getRealName());
			etPhone.setText(addressBean.getPhone());
			etAddress.setText(addressBean.getDetailAddress());
			tvRegion.setText(addressBean.getRegionAddress());
			// Keeping the stored ids means that saving without opening the picker sends the
			// address's current province, city and region.
			provinceId = addressBean.provinceId;
			cityId = addressBean.cityId;
			regionId = addressBean.regionId;
			etPostCode.setText(addressBean.getPostCode());

			tvTitle.setText(getString(R.string.edit_address));
		} else {
			tvTitle.setText(getString(R.string.add_address));
		}

		RequestParams params = new RequestParams();
		params.setEnabled(false);
		// The region lists load asynchronously; until the response arrives, the picker gets empty
		// lists.
		HttpManager.getInstance().requestServer3Get(R.string.kidsbook_address_allList, params, callback);
	}

	@Override
	protected void setListener() {
		tvRegion.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				final String name = etName.getText().toString().trim();
				final String phone = etPhone.getText().toString().trim();
				final String region = tvRegion.getText().toString().trim();
				final String address = etAddress.getText().toString().trim();
				final String postCode = etPostCode.getText().toString().trim();

				// Checks run in form order and stop at the first empty field, so each tap shows
				// only one tip.
				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(getString(R.string.add_name_address_tip));
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showToast(getString(R.string.add_phone_address_tip));
					return;
				}
				if (TextUtils.isEmpty(region)) {
					ToastUtils.showToast(getString(R.string.add_region_address_tip));
					return;
				}
				if (TextUtils.isEmpty(address)) {
					ToastUtils.showToast(getString(R.string.add_detail_address_tip));
					return;
				}
				if (TextUtils.isEmpty(postCode)) {
					ToastUtils.showToast(getString(R.string.add_code_address_tip));
					return;
				}

				RequestParams params = new RequestParams();
				params.setEnabled(false);
				params.put("realName", name);
				params.put("phone", phone);
				params.put("detailAddress", address);//详细地址
				params.put("regionAddress", region);//省市区地址
				params.put("postCode", postCode);

				// The ids are sent from these fields rather than parsed from the region text, so
				// they match the last picker choice or the edited address.
				params.put("provinceId", provinceId);
				params.put("cityId", cityId);
				params.put("regionId", regionId);

				// The edited address's id turns the same parameters into an update; the request id
				// lets the shared callback tell the replies apart.
				if (addressBean != null) {
					params.put("addressId", addressBean.getId());
					HttpManager.getInstance().requestServer3Get(R.string.kidsbook_address_update, params, callback);
				} else {
					HttpManager.getInstance().requestServer3Get(R.string.kidsbook_address_add, params, callback);
				}
				break;
			case R.id.tv_region_address:
				showPicker();
				break;
		}
	}

	private void showPicker() {
		OptionsPickerView pickerView = PickerUtil.createOptionsPicker(this, this, this);
		// A new picker is built on each tap from the current lists, so data that arrived after an
		// earlier tap is shown.
		pickerView.setPicker(provinceNames, cityNames, regionNames);
		pickerView.show();
	}

	@Override
	public void onOptionsSelect(int options1, int options2, int options3, View v) {
		// Every index is checked before reading: a province with no cities or a city with no
		// regions gives an empty inner list, so, for example, options2 of 0 against a size of 0
		// returns here and leaves the label and ids unchanged.
		if (options1 >= provinceNames.size() || options2 >= cityNames.get(options1).size()
				|| options3 >= regionNames.get(options1).get(options2).size()) {
			return;
		}
		tvRegion.setText(String.format("%s--%s--%s", provinceNames.get(options1), cityNames.get(options1).get(options2), regionNames.get(options1).get(options2).get(options3)));
		// The ids come from the data lists at the same indexes as the names, which holds because
		// the callback fills both in step.
		provinceId = provinceData.get(options1).getId();
		cityId = cityData.get(options1).get(options2).getId();
		regionId = regionData.get(options1).get(options2).get(options3).getId();
	}

	@Override
	public void onOptionsSelectChanged(int options1, int options2, int options3) {
	}

	private class AddressEditCallback extends HttpCallback {
		@Override
		public void onSuccess(int id, String response) {
			switch (id) {
				case R.string.kidsbook_address_allList:
					RegionsListBean parseBean = GsonUtil.fromJson(response, RegionsListBean.class);
					LogUtil.debug("parseBean==" + parseBean);

					List datas = parseBean.provinces;
					// Builds the tree by scanning all cities for each province and all regions for
					// each matching city, linked by parent id; a city under no listed province, or
					// a region under no listed city, is left out.
					for (int i = 0; i < datas.size(); i++) {
						DataBean province = (DataBean) datas.get(i);
						provinceNames.add(province.getName());
						provinceData.add(province);

						// Each province gets its own inner lists, added even when empty, so the
						// outer lists stay as long as provinceNames.
						List<String> cityNameItems = new ArrayList<>();
						List<DataBean> cityDataItems = new ArrayList<>();
						List<List<String>> regionNameItems = new ArrayList<>();
						List<List<DataBean>> regionDataItems = new ArrayList<>();

						List<DataBean> citys = parseBean.citys;
						for (int j = 0; j < citys.size(); j++) {
							DataBean city = citys.get(j);
							if (city.getParentId().equals(province.getId())) {
								cityNameItems.add(city.getName());
								cityDataItems.add(city);

								List<String> countyNameItems = new ArrayList<>();
								List<DataBean> countyDataItems = new ArrayList<>();
								List<DataBean> regions = parseBean.regions;
								for (int k = 0; k < regions.size(); k++) {
									DataBean region = regions.get(k);
									if (region.getParentId().equals(city.getId())) {
										countyNameItems.add(region.getName());
										countyDataItems.add(region);
									}
								}
								// Added once per matching city, which keeps regionNames.get(i) as
								// long as cityNames.get(i).
								regionNameItems.add(countyNameItems);
								regionDataItems.add(countyDataItems);
							}
						}

						cityNames.add(cityNameItems);
						regionNames.add(regionNameItems);

						cityData.add(cityDataItems);
						regionData.add(regionDataItems);

					}
					break;
				case R.string.kidsbook_address_add:
					BaseBean addResult = GsonUtil.fromJson(response, BaseBean.class);
					// The screen closes only when errcode is 0; any other code leaves the form
					// open with no message from this callback.
					if (addResult.errcode == 0) {
						ToastUtils.showToast(getString(R.string.add_suss));
						finish();
					}
					break;
				case R.string.kidsbook_address_update:
					BaseBean updateResult = GsonUtil.fromJson(response, BaseBean.class);
					if (updateResult.errcode == 0) {
						ToastUtils.showToast(getString(R.string.update_suss));
						finish();
					}
					break;
			}
		}

		@Override
		public void onFailure(int id, Throwable error) {
			super.onFailure(id, error);
		}
	}

    @Override
    public void refresh(Object... params) {
    }
}
