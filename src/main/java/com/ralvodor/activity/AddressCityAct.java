/*
 * Lists the cities of one province for selection. processBiz reads the province id from the "pid"
 * string extra and turns each entry of AddressData.getCities into a Province.City that carries
 * that id as its parent. It then hands the list to an AddressAdapter. The back button label comes
 * from the "pname" extra. Each method defers to the static $blinject when it is set.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Province;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AddressData;
import com.ralvodor.util.LogUtil;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;

import app.common.util.NetworkUtil;

/**
 * 市行政区域
 */
public class AddressCityAct extends FrameBaseActivity {

	private TextView titleText;
	private View leftButton;
	private RefreshListView listView;

	private com.ralvodor.adapter.AddressAdapter adapter;

	private int provinceId;
	private ArrayList<Province.City> cities = new ArrayList<Province.City>();

	@Override
	public void loadLayout() {
		
		BLRalvoDorInject blInjector = AddressCityAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("loadLayout.()V", this);
		} else {

			setContentView(R.layout.activity_address);
		}
	}

	@Override
	public void findViewById() {
		
		BLRalvoDorInject blInjector = AddressCityAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("findViewById.()V", this);
		} else {

			titleText = (TextView) findViewById(R.id.title_bar_center_text);
			titleText.setText(getString(R.string.address_title));

			leftButton = findViewById(R.id.navi_bar_leftbtn);
			leftButton.setVisibility(View.VISIBLE);

			listView = (RefreshListView) findViewById(R.id.lv_address);

		}
	}

	@Override
	public void setListener() {
		
		BLRalvoDorInject blInjector = AddressCityAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("setListener.()V", this);
		} else {

			leftButton.setOnClickListener(this);
		}
	}

	@Override
	public void processBiz() {
		
		BLRalvoDorInject blInjector = AddressCityAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("processBiz.()V", this);
		} else {

			// The list is fixed, so pull-to-refresh and load-more are both turned off.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);

			Intent intent = getIntent();
			String pid_temp = intent.getStringExtra("pid");
			String pname = intent.getStringExtra("pname");
			
			LogUtil.e("AddressCItyAct,pid_temp = " + pid_temp + " pname == "
					+ pname);
			// A null or empty pname falls back to the generic back label.
			NetworkUtil.setBackText(this, TextUtils.isEmpty(pname) ? getString(R.string.back)
					: pname);

			// Without pid, no adapter is set and the list stays empty. A non-numeric pid makes
			// parseInt throw NumberFormatException.
			if (!TextUtils.isEmpty(pid_temp)) {
				provinceId = Integer.parseInt(pid_temp);

				SparseArray<String> citySparse = AddressData.getCities(this, provinceId);
				int size = citySparse.size();
				// SparseArray keeps its keys in ascending order, so cities appear sorted by id,
				// not by name.
				for (int i = 0; i < size; i++) {
					int key = citySparse.keyAt(i);
					String s = citySparse.get(key);

					Province.City city = new Province.City();
					city.id = key;
					city.name = s;
					// Each city records the province it came from.
					city.pid = provinceId;
					cities.add(city);
				}

				adapter = new com.ralvodor.adapter.AddressAdapter(cities, this);
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		BLRalvoDorInject blInjector = AddressCityAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
		} else {

			// Only the back button is handled; other clicks do nothing.
			switch (v.getId()) {
				case R.id.navi_bar_leftbtn:
					finish();
					break;
			}
		}
	}

	/**
	 * Does nothing unless $blinject is set.
	 */
	@Override
	public void refresh(Object... params) {
		BLRalvoDorInject blInjector = AddressCityAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
		}
	}
	/**
	 * When non-null, every method forwards its descriptor string and arguments to it instead of
	 * running its own body.
	 */
	public volatile static BLRalvoDorInject $blinject;
}
