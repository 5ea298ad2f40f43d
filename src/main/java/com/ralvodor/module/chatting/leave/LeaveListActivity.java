package com.ralvodor.module.chatting.leave;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.igexin.PublicMessageCache;

import java.util.ArrayList;
import java.util.List;

import app.data.prefs.SharedPrefs;

/** The leave requests parents sent: the signed-in account's public messages of type "leave", newest first. */
public class LeaveListActivity extends FrameBaseActivity {

	private ListView listView;

	@Override
	protected void loadLayout() {
		listView = new ListView(this);
		setContentView(listView);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processBiz() {
		refresh();
	}

	@Override
	protected void refresh(Object... params) {
		List<String> rows = new ArrayList<String>();
		List<PublicMessageBean> messages = PublicMessageCache.getInstance().getPublicMessages(SharedPrefs.getString("openid", ""));
		if (messages != null) {
			for (PublicMessageBean message : messages) {
				if ("leave".equals(message.type)) {
					rows.add(0, message.name + ": " + message.text);
				}
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClick(View view) {
	}
}
