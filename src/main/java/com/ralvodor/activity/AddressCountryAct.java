/*
 * Lists the counties of one city for selection. processBiz reads the city id from the "cid" extra
 * and opens the database at dbPath through ActionTracker. It queries the country table for rows
 * with that cid, copies each row into a Province.Country and shows the list through an
 * AddressAdapter. Each method defers to the static $blinject when it is set.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Province;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;

/**
 * 县级行政区域
 */
public class AddressCountryAct extends FrameBaseActivity {

	private TextView titleText;
	private View leftButton;

	private RefreshListView listView;
	private com.ralvodor.adapter.AddressAdapter adapter;

	private SQLiteDatabase database;
	private ActionTracker dbHelper;
	private ArrayList<Province.Country> countries = new ArrayList<Province.Country>();
	/**
	 * Relative path handed to ActionTracker.openDatabase, which resolves it.
	 */
	private String dbPath = "dbs/diqu.db";

	@Override
	public void loadLayout() {
		
		BLRalvoDorInject blInjector = AddressCountryAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("loadLayout.()V", this);
		} else {

			setContentView(R.layout.activity_address);
		}
	}

	@Override
	public void findViewById() {
		
		BLRalvoDorInject blInjector = AddressCountryAct.$blinject;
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
		
		BLRalvoDorInject blInjector = AddressCountryAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("setListener.()V", this);
		} else {

			leftButton.setOnClickListener(this);
		}
	}

	@Override
	public void processBiz() {
		
		BLRalvoDorInject blInjector = AddressCountryAct.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("processBiz.()V", this);
		} else {

			// The list is fixed, so automatic and pull-up loading are turned off.
			listView.setAutoLoadEnable(false);
			listView.setPullLoadEnable(false);

			Intent intent = getIntent();
			String cid = intent.getStringExtra("cid");

			// A null or empty cid skips the query and leaves the list without an adapter.
			if (!TextUtils.isEmpty(cid)) {
				dbHelper = ActionTracker.getInstance();
				database = dbHelper.openDatabase(dbPath);
				// If openDatabase returns null, no query runs and the adapter below still receives
				// the list as it stands.
				if (database != null) {
					// 查询字典表
					countries.clear();
					// cid is bound as a selection argument rather than concatenated. With no ORDER
					// BY, rows come back in the database's own order.
					Cursor cursor = database.query("country", new String[] {
							"id", "name", "cid" }, "cid=?", new String[] { cid }, null,
							null, null, null); // 查询表中的资料,返回游标
					if (cursor != null && cursor.getCount() > 0) {
						// The cursor starts before the first row, so moveToNext visits each row
						// once.
						while (cursor.moveToNext()) {
							Province.Country country = new Province.Country();
							country.id = cursor.getInt(cursor
									.getColumnIndex("id"));
							country.name = cursor.getString(cursor
									.getColumnIndex("name"));
							country.cid = cursor.getInt(cursor
									.getColumnIndex("cid"));

							countries.add(country);
						}
					}
					cursor.close();
				}

				adapter = new com.ralvodor.adapter.AddressAdapter(countries, this);
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		BLRalvoDorInject blInjector = AddressCountryAct.$blinject;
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

	/**
	 * Does nothing unless $blinject is set.
	 */
	@Override
	public void refresh(Object... params) {
		
		BLRalvoDorInject blInjector = AddressCountryAct.$blinject;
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
