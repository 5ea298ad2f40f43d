/*
 * Lists every province from AddressData for selection and passes the final pick back to its own
 * caller. processBiz can set the back label from a resource id, keeps a MemberInfoParseBean passed
 * as "infoBean", and fills the list through an AddressAdapter. When any activity started from here
 * returns result code 999, onActivityResult adds that bean to the returned intent. It then passes
 * the intent on with the same code and finishes. Each method defers to the static $blinject when
 * it is set.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Province;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AddressData;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;

import app.common.util.NetworkUtil;

/**
 * 选择地区
 */
public class AddressProvinceAct extends FrameBaseActivity {

	private TextView titleText;
	private View leftButton;
	private RefreshListView listView;
	private com.ralvodor.adapter.AddressAdapter adapter;
	private ArrayList<Province> provinces = new ArrayList<Province>();
	/**
	 * Null when the caller passed no "infoBean". It is only forwarded in onActivityResult and is
	 * not read here otherwise.
	 */
	private MemberInfoParseBean memberInfo = null;

	@Override
	public void loadLayout() {
		
		BLRalvoDorInject blInjector = AddressProvinceAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("loadLayout.()V", this);
		} else {

			setContentView(R.layout.activity_address);
		}
	}

	@Override
	public void findViewById() {
		
		BLRalvoDorInject blInjector = AddressProvinceAct.$blinject;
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
		
		BLRalvoDorInject blInjector = AddressProvinceAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("setListener.()V", this);
		} else {

			leftButton.setOnClickListener(this);
		}
	}

	@Override
	public void processBiz() {
		
		BLRalvoDorInject blInjector = AddressProvinceAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("processBiz.()V", this);
		} else {

			// Resource id for the back label. It is -1 when absent, and only positive ids are
			// applied.
			int backString = getIntent().getIntExtra("backString", -1);
			if (backString > 0) {
				NetworkUtil.setBackText(this, backString);
			}

			// The list is fixed, so refresh and load-more are off.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);

			memberInfo = (MemberInfoParseBean) getIntent().getParcelableExtra("infoBean");
			SparseArray<String> provinceSparse = AddressData.getProvinces(this);
			// Provinces come out in ascending key order, because SparseArray keeps its keys
			// sorted.
			int size = provinceSparse.size();
			for (int i = 0; i < size; i++) {
				int key = provinceSparse.keyAt(i);
				String s = provinceSparse.get(key);

				Province province = new Province();
				province.id = key;
				province.name = s;
				provinces.add(province);
			}

			adapter = new com.ralvodor.adapter.AddressAdapter(provinces, this);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		
		BLRalvoDorInject blInjector = AddressProvinceAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
		} else {

			switch (v.getId()) {
				case R.id.navi_bar_leftbtn:
					finish();
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		BLRalvoDorInject blInjector = AddressProvinceAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode), new Integer(resultCode), data);
		} else {

			// Any requestCode is accepted. Only result code 999 is passed on, so the pick reaches
			// this activity's caller with that same code.
			if (resultCode == 999) {
				if (memberInfo != null) {
					data.putExtra("infoBean", memberInfo);
				}
				setResult(999, data);
				finish();
			}
			// The base class call runs for every result, including after finish() for 999.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Does nothing unless $blinject is set.
	 */
	@Override
	public void refresh(Object... params) {
		
		BLRalvoDorInject blInjector = AddressProvinceAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
		}
	}
	/**
	 * When non-null, each method forwards its descriptor string and arguments to it instead of
	 * running its own body.
	 */
	public volatile static BLRalvoDorInject $blinject;
}
