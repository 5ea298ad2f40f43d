package com.ralvodor.module.chatting.serviceaccount;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.sharelibrary.bean.ServiceAccountBean;
import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号列表：子类给出列表和点击后的去向
 */
public abstract class AbsServiceAccountListActivity extends FrameBaseActivity {

	private ListView listView;
	private List<ServiceAccountBean> accounts;

	public abstract List<ServiceAccountBean> initServiceAccountList();

	protected abstract void onItemClick(ServiceAccountBean bean);

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_service_account_list);
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.lv_service_account);
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbsServiceAccountListActivity.this.onItemClick(accounts.get(position));
			}
		});
	}

	@Override
	protected void processBiz() {
		accounts = initServiceAccountList();
		if (accounts == null) {
			accounts = new ArrayList<>();
		}
		List<String> names = new ArrayList<>();
		for (ServiceAccountBean bean : accounts) {
			names.add(bean.name);
		}
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
	}
}
